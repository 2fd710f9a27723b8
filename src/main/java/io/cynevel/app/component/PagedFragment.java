/*
 * A PageFragment whose page data is null unless a subclass overrides getPageData.
 */
package io.cynevel.app.component;

public class PagedFragment extends PageFragment
{
  public Object getPageData()
  {
    return null;
  }
}
