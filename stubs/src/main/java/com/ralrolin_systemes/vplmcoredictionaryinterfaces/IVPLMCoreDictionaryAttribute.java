// Stand-in of the host platform's API: an attribute of a PLM dictionary type.
package com.ralrolin_systemes.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryAttribute {
	String getName();
}
