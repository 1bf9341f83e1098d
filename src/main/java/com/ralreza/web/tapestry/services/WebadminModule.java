package com.ralreza.web.tapestry.services;

import com.ralreza.server.ValidationException;
import com.ralreza.server.process.NamespaceManager;
import com.ralreza.server.process.node.HttpProxyProjectNode;
import com.ralreza.server.process.node.NodeType;

import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.services.ValueEncoderFactory;
import org.apache.tapestry5.services.ValueEncoderSource;

/**
 * The console's Tapestry services, loaded by the filter named webadmin in web.xml.
 */
public class WebadminModule
{
    /**
     * HTTP proxy policies travel in forms as their reference name, so a list of them keeps each
     * row's policy when it is submitted. A policy no longer held comes back by its name alone, so
     * that what the row asks for can report it.
     */
    @Contribute(ValueEncoderSource.class)
    public static void provideValueEncoders(MappedConfiguration<Class, ValueEncoderFactory> configuration)
    {
        // The factory ignores the requested type and always yields this one encoder.
        configuration.add(HttpProxyProjectNode.class, type -> new ValueEncoder<HttpProxyProjectNode>()
        {
            @Override
            public String toClient(HttpProxyProjectNode node)
            {
                return node.getReferenceName();
            }

            @Override
            public HttpProxyProjectNode toValue(String referenceName)
            {
                // The cast relies on this node type yielding HTTP proxy project nodes.
                HttpProxyProjectNode node = (HttpProxyProjectNode) NamespaceManager.getInstance()
                        .getFSProjectNode(referenceName, NodeType.HTTP_PROXY_PROJECT_NODE);
                if (node == null)
                {
                    // Holds only the reference name; no other setting of the policy is filled in.
                    node = new HttpProxyProjectNode();
                    try
                    {
                        node.setReferenceName(referenceName);
                    }
                    catch (ValidationException e)
                    {
                        // A name that setReferenceName rejects becomes IllegalArgumentException,
                        // since toValue can throw no checked exception.
                        throw new IllegalArgumentException(e);
                    }
                }
                return node;
            }
        });
    }
}
