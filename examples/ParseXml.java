/*
 * Loads the XML file named by the first argument with a namespace-aware builder from the factory
 * class named in the string. It then walks the document element depth first, printing each element
 * and its attributes on one line and its non-blank text below, indented two spaces per level.
 */
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses the XML file named on the command line with hermes and prints its element tree, each
 * element with its attributes and text.
 */
public class ParseXml
{
    public static void main(String[] args) throws Exception
    {
        // A null class loader makes JAXP look the named class up through the thread's context
        // class loader.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance("com.ralreza.hermes.jaxp.DocumentBuilderFactoryImpl", null);
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new File(args[0]));
        print(document.getDocumentElement(), "");
    }

    private static void print(Node element, String indent)
    {
        StringBuilder line = new StringBuilder(indent).append(element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            line.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(attributes.item(i).getNodeValue()).append('"');
        }
        System.out.println(line);
        // Only elements are recursed into, and only non-blank text is printed, trimmed; comments,
        // CDATA sections and other children are skipped.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                print(child, indent + "  ");
            }
            else if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty())
            {
                System.out.println(indent + "  \"" + child.getNodeValue().trim() + "\"");
            }
        }
    }
}
