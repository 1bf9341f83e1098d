/*
 * Task wrapper for the user interface; all its data comes from the base constructor.
 */
package com.ralreza.web.uiobjects;

import com.ralreza.server.process.task.Task;

public class UiTask extends UiBaseManagedObject
{
    private static final long serialVersionUID = 1L;

    public UiTask(final Task task)
    {
        super(task);
    }
}
