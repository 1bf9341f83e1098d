/*
 * Exercises the Hermes DOM implementation, picked by class name through JAXP, by parsing small
 * documents and editing the resulting trees. Every parse goes through factory, which applies a
 * settings lambda to a fresh factory before a builder is made, so each test states only the
 * options it needs. The shared XML sample has a DOCTYPE with one internal entity and one defaulted
 * attribute, two namespaces, a comment, entity references, a CDATA section and a processing
 * instruction, so one parse covers most node types. Tests that need other behaviour (expansion,
 * coalescing, no namespaces, external DTDs) parse their own strings or reuse XML with different
 * settings.
 */
package com.ralreza.hermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.ralreza.hermes.jaxp.DocumentBuilderFactoryImpl;

import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HermesTest
{
    /**
     * The entity e contains markup, so a kept reference to it has both a text child and a b
     * element; the ATTLIST gives every p:item a kind attribute of plain unless the document sets
     * one.
     */
    private static final String XML = "<?xml version='1.0' encoding='UTF-8'?>"
            + "<!DOCTYPE r [<!ENTITY e 'hi <b>there</b>'><!ATTLIST p:item kind CDATA 'plain'>]>"
            + "<r xmlns='urn:r' xmlns:p='urn:p' a='1'><!--note--><p:item n='x'>&e;</p:item>"
            + "<item>two&e;</item><![CDATA[<raw>]]><?pi some data?></r>";

    private static DocumentBuilderFactory factory(Consumer<DocumentBuilderFactory> settings)
    {
        // Passing the implementation's class name, with a null class loader (JAXP then uses the
        // thread's context loader), forces this DOM instead of whatever the platform would choose
        // by default.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance("com.ralreza.hermes.jaxp.DocumentBuilderFactoryImpl", null);
        settings.accept(factory);
        return factory;
    }

    private static Document parse(String xml, Consumer<DocumentBuilderFactory> settings) throws Exception
    {
        // Each call builds a new factory and builder, so settings never carry over between parses.
        return factory(settings).newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static Document parse() throws Exception
    {
        // Namespace-aware with entity references kept, which most tests rely on: with expansion
        // on, the p:item's first child would be the text of e rather than an ENTITY_REFERENCE
        // node.
        return parse(XML, f ->
        {
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
        });
    }

    @Test
    public void buildsTheTreeWithItsDoctypeAndDeclaration() throws Exception
    {
        Document document = parse();
        assertEquals("1.0", document.getXmlVersion());
        assertEquals("UTF-8", document.getXmlEncoding());
        // With no standalone pseudo-attribute the answer is false; the next line checks that
        // standalone='yes' is reported even with default settings.
        assertFalse(document.getXmlStandalone());
        assertTrue(parse("<?xml version='1.0' standalone='yes'?><r/>", f -> { }).getXmlStandalone());
        assertEquals("r", document.getDoctype().getName());
        // The internal subset is kept as text, so the declaration appears exactly as written.
        assertTrue(document.getDoctype().getInternalSubset().contains("<!ATTLIST p:item kind CDATA 'plain'>"));
        assertEquals(1, document.getDoctype().getEntities().getLength());

        Element root = document.getDocumentElement();
        assertEquals("1", root.getAttribute("a"));
        Node comment = root.getFirstChild();
        assertEquals(Node.COMMENT_NODE, comment.getNodeType());
        assertEquals("note", comment.getNodeValue());

        Element item = (Element) comment.getNextSibling();
        // kind is not written on the element in the document; its value comes from the DTD
        // default.
        assertEquals("plain", item.getAttribute("kind"));
        Node reference = item.getFirstChild();
        assertEquals(Node.ENTITY_REFERENCE_NODE, reference.getNodeType());
        // The reference's text content joins its children, the text 'hi ' and the b element's
        // 'there'.
        assertEquals("hi there", reference.getTextContent());

        Element second = (Element) item.getNextSibling();
        assertEquals("twohi there", second.getTextContent());
        // Two children: the text 'two' and the entity reference, which is not merged into the text
        // around it.
        assertEquals(2, second.getChildNodes().getLength());

        Node cdata = second.getNextSibling();
        assertEquals(Node.CDATA_SECTION_NODE, cdata.getNodeType());
        assertEquals("<raw>", cdata.getNodeValue());
        // A processing instruction's node value is its data and its node name is its target.
        assertEquals("some data", cdata.getNextSibling().getNodeValue());
        assertEquals("pi", cdata.getNextSibling().getNodeName());
    }

    @Test
    public void entitiesAreExpandedInPlaceUnlessKeptAsReferences() throws Exception
    {
        // This entity holds only elements and a comment, so expansion can put the b element itself
        // where the reference stood.
        String xml = "<!DOCTYPE r [<!ENTITY e '<b><i>x</i><!--c--></b>'>]><r>&e;</r>";
        Node expanded = parse(xml, f -> { }).getDocumentElement().getFirstChild();
        // With default settings the reference is replaced by the entity's content, leaving b as
        // r's first child.
        assertEquals("b", expanded.getNodeName());
        // The entity node's text content is x: the comment inside b contributes nothing.
        assertEquals("x", expanded.getOwnerDocument().getDoctype().getEntities().getNamedItem("e").getTextContent());
        // Expanded content is ordinary and writable, unlike the read-only children of a kept
        // reference checked in refusesMalformedXmlAndBadEdits.
        expanded.appendChild(expanded.getOwnerDocument().createTextNode("y"));
        assertEquals("xy", expanded.getTextContent());

        Node reference = parse(xml, f -> f.setExpandEntityReferences(false)).getDocumentElement().getFirstChild();
        assertEquals(Node.ENTITY_REFERENCE_NODE, reference.getNodeType());
        assertEquals("x", reference.getTextContent());
    }

    @Test
    public void readsTheExternalDtdWithoutCopyingItIntoTheInternalSubset() throws Exception
    {
        // The external subset is read only when LOAD_EXTERNAL_DTD is set on the factory; the
        // resolver below then supplies its text for the SYSTEM id instead of a file.
        DocumentBuilder builder = factory(f -> f.setAttribute(DocumentBuilderFactoryImpl.LOAD_EXTERNAL_DTD, true)).newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(
                "<!ENTITY % inner '<!ELEMENT x ANY>'>%inner;<!ATTLIST r kind CDATA 'plain'>")));
        Document document = builder.parse(new InputSource(new StringReader("<!DOCTYPE r SYSTEM 'file:/r.dtd' [<!ELEMENT r ANY>]><r/>")));
        assertEquals("plain", document.getDocumentElement().getAttribute("kind"));
        // Only the declaration written inside the brackets appears, followed by a newline, even
        // though the external declarations took effect.
        assertEquals("<!ELEMENT r ANY>\n", document.getDoctype().getInternalSubset());
    }

    @Test
    public void namespacesOnlyWhenNamespaceAware() throws Exception
    {
        // p:item is found by namespace URI and local name, not by its prefix.
        Element item = (Element) parse().getElementsByTagNameNS("urn:p", "item").item(0);
        assertEquals("p", item.getPrefix());
        assertEquals("item", item.getLocalName());
        // A null prefix asks for the default namespace, which p:item inherits from r.
        assertEquals("urn:r", item.lookupNamespaceURI(null));
        assertEquals("p", item.lookupPrefix("urn:p"));
        // The unprefixed item inherits urn:r from r's default namespace declaration, so exactly
        // one element matches; p:item is in urn:p.
        assertEquals(1, parse().getElementsByTagNameNS("urn:r", "item").getLength());

        Document plain = parse(XML, f -> { });
        Element root = plain.getDocumentElement();
        // Without namespace awareness the xmlns attributes are plain attributes and elements have
        // no namespace URI or local name.
        assertNull(root.getNamespaceURI());
        assertNull(root.getLocalName());
        assertEquals(0, plain.getElementsByTagNameNS("urn:p", "item").getLength());
        // Only the qualified name p:item, written as in the source, matches.
        assertEquals(1, plain.getElementsByTagName("p:item").getLength());
    }

    @Test
    public void coalescingTurnsCdataToTextAndCommentsCanBeIgnored() throws Exception
    {
        Document document = parse("<r>a<![CDATA[b]]><!--c--></r>", f ->
        {
            // Coalescing folds the CDATA section into the text before it and ignored comments
            // leave no node, so a, b and the comment become one text node.
            f.setCoalescing(true);
            f.setIgnoringComments(true);
        });
        Node root = document.getDocumentElement();
        assertEquals(1, root.getChildNodes().getLength());
        assertEquals(Node.TEXT_NODE, root.getFirstChild().getNodeType());
        assertEquals("ab", root.getTextContent());
    }

    @Test
    public void elementListsAreLive() throws Exception
    {
        Document document = parse();
        // In the namespace-aware parse the tag name is matched against qualified names, so p:item
        // is not counted.
        NodeList items = document.getElementsByTagName("item");
        assertEquals(1, items.getLength());
        document.getDocumentElement().appendChild(document.createElement("item"));
        // The list was obtained before the append and still sees the new element, so it is
        // computed on access rather than snapshotted.
        assertEquals(2, items.getLength());
        // Six elements: r, p:item, item, the new item and one b inside each of the two kept entity
        // references, which shows the search goes into reference subtrees.
        assertEquals(6, document.getElementsByTagName("*").getLength());
    }

    @Test
    public void editsTheTree() throws Exception
    {
        Document document = factory(f -> { }).newDocumentBuilder().newDocument();
        Element root = document.createElement("root");
        document.appendChild(root);
        Element a = document.createElement("a");
        Element b = document.createElement("b");
        root.appendChild(b);
        // insertBefore puts a ahead of b, giving the order a, b.
        root.insertBefore(a, b);
        assertEquals(a, root.getFirstChild());
        // Replacing b with a text node leaves the children a, t.
        root.replaceChild(document.createTextNode("t"), b);
        assertEquals("t", root.getLastChild().getNodeValue());
        root.removeChild(a);
        assertEquals(1, root.getChildNodes().getLength());
        DocumentFragment fragment = document.createDocumentFragment();
        fragment.appendChild(a);
        // Inserting a fragment moves its children, not the fragment itself: root becomes a, t and
        // the fragment is empty again.
        root.insertBefore(fragment, root.getFirstChild());
        fragment.appendChild(b);
        // The fragment now holds b, which takes a's place, giving b, t; the fragment is emptied,
        // as the next assertion checks.
        root.replaceChild(fragment, a);
        assertNull(fragment.getFirstChild());
        assertEquals(b, root.getFirstChild());
        assertEquals(2, root.getChildNodes().getLength());

        root.setAttribute("x", "1");
        root.setAttributeNS("urn:n", "n:y", "2");
        // A namespaced attribute is found by URI and local name, without its n prefix.
        assertEquals("2", root.getAttributeNS("urn:n", "y"));
        root.removeAttribute("x");
        assertFalse(root.hasAttribute("x"));

        Element clone = (Element) root.cloneNode(true);
        assertNotSame(root, clone);
        assertTrue(clone.isEqualNode(root));
        // A shallow clone copies the element but none of its children.
        assertEquals(0, root.cloneNode(false).getChildNodes().getLength());
        // setTextContent replaces all children with one text node, so the deep clone taken earlier
        // no longer equals root, which shows the clone did not share children.
        root.setTextContent("new");
        assertEquals("new", root.getTextContent());
        assertFalse(clone.isEqualNode(root));

        Element three = parse("<r a='1' b='2' c='3'/>", f -> { }).getDocumentElement();
        // A shallow clone of a parsed element with three attributes checks that attributes are
        // copied in order and given the copy as owner.
        Element copy = (Element) three.cloneNode(false);
        assertTrue(copy.isEqualNode(three));
        for (int i = 0; i < 3; i++)
        {
            Attr attr = (Attr) copy.getAttributes().item(i);
            assertEquals(three.getAttributes().item(i).getNodeName(), attr.getName());
            // For i from 0 to 2 this reads attributes a, b and c and expects the values 1, 2 and
            // 3.
            assertEquals(String.valueOf(i + 1), copy.getAttribute(String.valueOf((char) ('a' + i))));
            assertEquals(copy, attr.getOwnerElement());
        }
        copy.setAttribute("d", "4");
        assertEquals(copy, copy.getAttributeNode("d").getOwnerElement());
        copy.removeAttributeNode(copy.getAttributeNode("a"));
        // Removing an attribute from the copy leaves the original's in place, so the copy's
        // attribute nodes are its own.
        assertEquals("1", three.getAttribute("a"));
    }

    @Test
    public void removedAttributeFallsBackToItsDefault() throws Exception
    {
        Element item = (Element) parse().getElementsByTagName("p:item").item(0);
        // Setting then removing kind covers the path where a specified value existed; removal must
        // restore the DTD default rather than leave no attribute.
        item.setAttribute("kind", "special");
        item.removeAttribute("kind");
        Attr kind = item.getAttributeNode("kind");
        assertEquals("plain", kind.getValue());
        // The restored attribute is marked as not specified, since it came from the DTD.
        assertFalse(kind.getSpecified());

        Attr special = item.getOwnerDocument().createAttribute("kind");
        special.setValue("special");
        // setAttributeNode with the same name replaces kind instead of adding a third attribute,
        // so only n and kind remain.
        item.setAttributeNode(special);
        assertEquals(2, item.getAttributes().getLength());
        assertEquals("special", item.getAttribute("kind"));
    }

    @Test
    public void importsNodesOfAnotherDom() throws Exception
    {
        // The platform's default DocumentBuilderFactory yields a tree from a different DOM
        // implementation, so importNode here works across implementations.
        Document jdk = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<a x='1'><b>text</b></a>")));
        Document document = factory(f -> { }).newDocumentBuilder().newDocument();
        // A deep import copies the element with its attribute and descendants into this document,
        // which becomes their owner.
        Node imported = document.importNode(jdk.getDocumentElement(), true);
        document.appendChild(imported);
        assertEquals(document, imported.getOwnerDocument());
        assertEquals("1", ((Element) imported).getAttribute("x"));
        assertEquals("text", imported.getTextContent());
    }

    @Test
    public void refusesMalformedXmlAndBadEdits() throws Exception
    {
        try
        {
            // The open element is never closed, so the parser must throw SAXException.
            parse("<r><open></r>", f -> { });
            fail("malformed XML was parsed");
        }
        catch (SAXException e)
        {
            // expected
        }

        Document document = parse();
        Element root = document.getDocumentElement();
        // The first b found is the one inside the kept entity reference under p:item, whose
        // subtree is read-only.
        Node reference = root.getElementsByTagName("b").item(0);
        // The element to remove was never added, so it is not a child of root.
        assertDomError(DOMException.NOT_FOUND_ERR, () -> root.removeChild(document.createElement("stranger")));
        // root's first child is the comment and the next is p:item; appending root, its own
        // ancestor, to it would make a cycle.
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> root.getFirstChild().getNextSibling().appendChild(root));
        // A document may have only one element child.
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> document.appendChild(document.createElement("second")));
        assertDomError(DOMException.NO_MODIFICATION_ALLOWED_ERR, () -> reference.appendChild(document.createTextNode("x")));
        // The reference's first child is the text 'hi ', whose value cannot be changed either.
        assertDomError(DOMException.NO_MODIFICATION_ALLOWED_ERR, () -> reference.getParentNode().getFirstChild().setNodeValue("x"));
        assertDomError(DOMException.NO_MODIFICATION_ALLOWED_ERR, () -> reference.getParentNode().replaceChild(document.createTextNode("x"), reference));
        // XML names may not begin with a digit.
        assertDomError(DOMException.INVALID_CHARACTER_ERR, () -> document.createElement("1bad"));
        assertDomError(DOMException.NOT_SUPPORTED_ERR, () -> root.compareDocumentPosition(document));
    }

    private static void assertDomError(short code, Runnable edit)
    {
        try
        {
            edit.run();
            fail("no DOMException " + code);
        }
        catch (DOMException e)
        {
            assertEquals(code, e.code);
        }
    }
}
