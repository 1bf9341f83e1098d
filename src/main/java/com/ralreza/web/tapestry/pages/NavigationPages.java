/*
 * Answers page activation with a JSON text response that lists the names of the top-level menu
 * entries reported by the access manager. The activation context is ignored.
 */
package com.ralreza.web.tapestry.pages;

import com.ralreza.server.security.access.AccessManager;
import com.ralreza.server.security.access.Menu;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.util.TextStreamResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPages
{
    Object onActivate(EventContext context) throws JSONException
    {        
        AccessManager accessManager = AccessManager.getInstance();
        
        Menu root = accessManager.getMenuRoot();
        
        JSONObject jsonRoot = new JSONObject();
        JSONArray jsonRootArray = new JSONArray();
        
        // With no menu root, the response is the empty object {} rather than an empty root array.
        // Otherwise, names follow the order of getChildNames; for example, children A and B give
        // {"root":[{"name":"A"},{"name":"B"}]}.
        if (root != null)
        {
            for (String child : root.getChildNames())
            {
                JSONObject jsonChild = new JSONObject();
                jsonChild.put("name", child);
                jsonRootArray.put(jsonChild);
            }
            jsonRoot.put("root", jsonRootArray);
        }
        
        return new TextStreamResponse("application/json", jsonRoot.toString());
    }
}
