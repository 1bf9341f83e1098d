/*
 * Covers the web helpers: choosing a Struts forward from the error state, parsing comma-separated
 * labels, sorting by a bean property, resolving message keys, and building select options from
 * managed objects.
 */
package com.ralreza.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralreza.server.Sample;
import com.ralreza.web.tapestry.data.ResourceMessage;
import com.ralreza.web.tapestry.internal.ManagedObjectSelectModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.tapestry5.OptionModel;
import org.junit.Test;

public class WebUtilsTest
{
    @Test
    public void forwardFollowsTheErrors()
    {
        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("success", "/ok.jsp", false));
        mapping.addForwardConfig(new ActionForward("failure", "/form.jsp", false));
        ActionErrors errors = new ActionErrors();
        // No errors leads to the success forward and any error to failure; the request argument is
        // null, so the method manages without it here.
        assertEquals("/ok.jsp", WebUtils.findForward(null, mapping, errors).getPath());
        errors.add("name", new ActionMessage("common.error.required"));
        assertEquals("/form.jsp", WebUtils.findForward(null, mapping, errors).getPath());
    }

    @Test
    public void labelListsAreTrimmedAndBlankIsNone()
    {
        // Items are trimmed and the blank one between the last commas is kept as an empty string,
        // while nothing follows the final comma so no fourth item appears.
        assertEquals(Arrays.asList("red", "blue", ""), WebUtils.getLabelList(" red,blue , ,"));
        assertNull(WebUtils.getLabelList("  "));
        assertNull(WebUtils.getLabelList(null));
    }

    @Test
    public void sortsArraysAndListsByAProperty() throws Exception
    {
        Sample[] samples = {new Sample("beta"), new Sample("Alpha"), new Sample("gamma")};
        // The array is sorted in place, ascending by displayName read through the ManagedObject
        // type.
        WebUtils.sortByProperty(samples, com.ralreza.server.ManagedObject.class, "displayName", true);
        assertEquals("Alpha", samples[0].getDisplayName());
        assertEquals("gamma", samples[2].getDisplayName());

        List<Sample> list = new ArrayList<Sample>(Arrays.asList(samples));
        // false sorts descending, here by referenceName, so the list ends up the reverse of the
        // sorted array.
        WebUtils.sortByProperty(list, Sample.class, "referenceName", false);
        assertEquals(Arrays.asList(samples[2], samples[1], samples[0]), list);
    }

    @Test
    public void messagesAreLookedUpAndFormatted() throws Exception
    {
        // The key's pattern gets the argument in quotes, with its space kept as is.
        assertEquals("The policy \"a b\" does not exist.", WebUtils.lookupMessage("common.named.policy.notExist", new String[]{"a b"}));
        assertEquals("The policy \"x\" does not exist.", new ResourceMessage("common.named.policy.notExist", "x").toString());
        // An unknown key is shown as itself.
        assertEquals("not a key", new ResourceMessage("not a key").toString());

        Sample sample = new Sample("ref");
        // The display name is made mutable so it can differ from the reference name the
        // constructor set.
        sample.setMutableDisplayName(true);
        sample.setDisplayName("Shown");
        List<OptionModel> options = new ManagedObjectSelectModel(new Sample[]{sample}).getOptions();
        // Options are labelled with the display name and use the reference name as their value.
        assertEquals("Shown", options.get(0).getLabel());
        assertEquals("ref", options.get(0).getValue());
    }
}
