// Stand-in of the host platform's API: the mapping of one PLM type, attribute by attribute.
package com.matrixone.vplm.m1mapping;

import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import host.Model;
import matrix.db.Context;

public class Mapping_VPLM_ENTITY extends Mapping {
	private final Model.Dictionary _dictionary;

	public Mapping_VPLM_ENTITY(Model.Dictionary dictionary) {
		super(1, "VPLM_ENTITY");
		_dictionary = dictionary;
	}

	/** Null when the dictionary has no mapping for the attribute. */
	public Mapping getAttributeMapping(Context ctx, IVPLMCoreDictionaryAttribute attribute) {
		String name = attribute.getName();
		if (_dictionary.attributes.containsKey(name)) return new Mapping_VPLM_SIMPLE(_dictionary.attributes.get(name));
		if (_dictionary.basics.containsKey(name)) return new Mapping_VPLM_SIMPLE_BASIC(_dictionary.basics.get(name));
		return null;
	}
}
