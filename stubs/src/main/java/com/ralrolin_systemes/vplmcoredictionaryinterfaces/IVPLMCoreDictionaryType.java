// Stand-in of the host platform's API: a type of the PLM dictionary.
package com.ralrolin_systemes.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryType {
	IVPLMCoreDictionaryAttribute getAttribute(String name);
}
