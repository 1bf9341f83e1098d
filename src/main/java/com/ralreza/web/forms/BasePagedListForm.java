package com.ralreza.web.forms;

import com.ralreza.web.WebUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form of a list page: the ids of the selected rows, and the page of the list shown, sorted and
 * paged as the request's <code>sort</code>, <code>ascending</code> and <code>page</code> say.
 *
 * @param <T> the row type
 */
public abstract class BasePagedListForm<T> extends ActionForm
{
    private static final long serialVersionUID = 1L;

    /**
     * The number of rows of a page.
     */
    public static final int PAGE_SIZE = 25;

    private String[] _selected;
    private String _sort;
    private boolean _ascending = true;
    /**
     * Pages count from 1; any value is accepted here and clamped when the pager runs.
     */
    private int _page = 1;
    private int _pageCount = 1;
    private List<T> _list;

    /**
     * Sorts and pages a list for its form.
     */
    public final class Pager
    {
        /**
         * @param items the whole list
         * @param type the row type
         * @param sortProperty the property sorted by unless the request names another
         * @param defaultSortProperty the property that orders rows equal in the sorted one
         * @return the rows of the current page
         */
        public List<T> apply(List<T> items, Class<T> type, String sortProperty, String defaultSortProperty)
        {
            // Copied so the caller's list keeps its order.
            List<T> sorted = new ArrayList<T>(items);
            // Both sorts are stable, so sorting by the default property first makes it the
            // tie-break within the second sort.
            WebUtils.sortByProperty(sorted, type, defaultSortProperty, true);
            WebUtils.sortByProperty(sorted, type, _sort == null ? sortProperty : _sort, _ascending);
            // Ceiling division with at least one page: 60 rows give (60 + 24) / 25 = 3 pages, and
            // 0 rows give 1.
            _pageCount = Math.max(1, (sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            // An out-of-range page is clamped and stored, so the form reports the page actually
            // returned.
            _page = Math.min(Math.max(1, _page), _pageCount);
            // Page 3 of 60 rows is subList(50, 60); an empty list gives subList(0, 0). The result
            // is a view of the sorted copy.
            return sorted.subList((_page - 1) * PAGE_SIZE, Math.min(sorted.size(), _page * PAGE_SIZE));
        }
    }

    public String[] getSelected()
    {
        return _selected;
    }

    public void setSelected(String[] selected)
    {
        _selected = selected;
    }

    public String getSort()
    {
        return _sort;
    }

    public void setSort(String sort)
    {
        _sort = sort;
    }

    public boolean isAscending()
    {
        return _ascending;
    }

    public void setAscending(boolean ascending)
    {
        _ascending = ascending;
    }

    public int getPage()
    {
        return _page;
    }

    public void setPage(int page)
    {
        _page = page;
    }

    public int getPageCount()
    {
        return _pageCount;
    }

    public Pager getPager()
    {
        return new Pager();
    }

    public List<T> getList()
    {
        return _list;
    }

    public void setList(List<T> list)
    {
        _list = list;
    }
}
