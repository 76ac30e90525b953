// Stand-in of the host platform's API: the mapping of PLM attributes onto the database, read from
// the model's dictionary (pattern 5: a database attribute, pattern 7: a basic).
package com.matrixone.vplm;

import com.matrixone.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import matrix.db.Context;

public class Initializer {
	public static class MappingManager {
		public Mapping_VPLM_ENTITY getEntityMapping(Context ctx, IVPLMCoreDictionaryType type) {
			return new Mapping_VPLM_ENTITY(ctx.model().dictionary);
		}
	}

	public static class Dictionary {
		public IVPLMCoreDictionaryType getType(String name) {return attribute -> () -> attribute;}
	}

	public static MappingManager getMappingManager() {return new MappingManager();}

	public static Dictionary getDictionary() {return new Dictionary();}
}
