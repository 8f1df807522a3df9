/*
 * Contract for requests that render themselves as JSON, plus command numbers that count up from 1.
 */
package com.prinerex.request;

import org.json.JSONException;

public interface IRequest {

	public String toJson() throws JSONException;
	
	final int GET_RECOMMENDJSON = 1;
	final int GET_CATEGORYJSON = GET_RECOMMENDJSON + 1;

	final int GET_DOWNLOADPREVIEW= GET_CATEGORYJSON + 1;
	final int GET_DOWNLOADTHUM = GET_DOWNLOADPREVIEW + 1;
	final int GET_FONT = GET_DOWNLOADTHUM + 1;

	final int GET_SEARCHAR_RECOMMEND = GET_FONT + 1;
	
	/**
	 * Adds 2, so this is 8 and 7 is skipped; the next two constants are 9 and 10.
	 */
	final int GET_RECOMMENDPIC = GET_SEARCHAR_RECOMMEND + 2;
	final int SET_DOWNLOADCOUNT = GET_RECOMMENDPIC + 1;
	final int GET_FACTORYFONT = SET_DOWNLOADCOUNT + 1;
}
