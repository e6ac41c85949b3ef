/*
 * Callback asking for one page, by index, of results for a search string.
 */
package lorreren.kalaok.lutongnet;

public interface LoadNextPageInterface 
{
	void loadNextPage(final int pageIndex, final String searchString);
}
