// Stand-in of the host platform's API: the PLM dictionary. Every type knows every attribute; the
// model's dictionary says how each one is stored.
package com.matrixone.plmql.cmd;

import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import matrix.db.Context;

public class PLMDicoServices {
	public static IVPLMCoreDictionaryType PLMType2dicoType(Context ctx, String plmType) {
		return new IVPLMCoreDictionaryType() {
			@Override
			public IVPLMCoreDictionaryAttribute getAttribute(String name) {return () -> name;}

			@Override
			public String toString() {return plmType;}
		};
	}

	/** The PLM name of a database type: the name itself, the model has one name per type. */
	public static String M1Type2PLMType(String m1Type) {return m1Type;}
}
