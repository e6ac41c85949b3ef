/*
 * Holds one page of spelling search results, each a SpellSearchResult, with a result code and
 * paging data.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SpellSearchResult;

public class SpellSearhGeneralResponsePackage
{
	public int                         result;
	public PageResponse                m_page_response;
	public ArrayList<SpellSearchResult> m_spell_value_list;
}
