package com.viewpagerindicator;

/**
 * A pager adapter that names its pages: the indicators show the title of each page.
 */
public interface TitleProvider {
    /**
     * @param position page index
     * @return the title shown for that page
     */
    String getTitle(int position);
}
