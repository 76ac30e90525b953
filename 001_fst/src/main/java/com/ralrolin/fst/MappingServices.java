package com.ralrolin.fst;

import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.ralrolin_systemes.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.matrixone.plmql.cmd.PLMDicoServices;
import com.matrixone.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.matrixone.vplm.Initializer;
import com.matrixone.vplm.m1mapping.Mapping;
import com.matrixone.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.matrixone.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.matrixone.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;

import java.util.Arrays;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

//////////////////////////////////////////////////////////////////
/** utility class to get mapping information. */
public abstract class MappingServices {
	// ---------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Query the DataBase to check whether a PLM type is mapped on rel.
	 * @param ictx
	 * @param iType
	 * @return
	 * @throws MatrixException
	 */
	static public boolean isPLMTypeMappedOnRel(Context ictx, final String iType) throws MatrixException {
		// Pure delegation; the tool adds no caching or checks.
		return IPLMDicoServices.isPLMTypeMappedOnRel(ictx, iType);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Query the DataBase to get the name of the attribute in the DB.
	 */
	static public String mapAttribute(Context ictx, final String iPLMTypeName, final String iPLMAttrName) {
		TracesFst.Trace(2, ">MappingServices.mapAttribute()");
		TracesFst.Trace(2, "PLMTypeName=" + iPLMTypeName);
		TracesFst.Trace(2, "PLMAttrName=" + iPLMAttrName);
		IVPLMCoreDictionaryType iDicoType = PLMDicoServices.PLMType2dicoType(ictx, iPLMTypeName);
		TracesFst.Trace(2, "dictype" + iDicoType);
		// --------------------------------------------
		IVPLMCoreDictionaryAttribute dicoAttr = iDicoType.getAttribute(iPLMAttrName);
		// The cast requires the entity mapping to be a Mapping_VPLM_ENTITY; any other class throws
		// ClassCastException.
		Mapping_VPLM_ENTITY entityAttr = (Mapping_VPLM_ENTITY) Initializer.getMappingManager().getEntityMapping(ictx, iDicoType);
		Mapping attrMapping = entityAttr.getAttributeMapping(ictx, dicoAttr);
		// With no mapping, the name is assumed to be usable as-is, for example a basic.
		if( null == attrMapping) {
			// That might also be a basic.
			TracesFst.Trace(2, "iAttrName is: " + iPLMAttrName + " (not found in dico, basic?)");
			return iPLMAttrName;
		}
		// Pattern 7 is read as a simple basic and returns the M1 basic name. Pattern 5 is read as
		// a simple attribute and is wrapped as a select, e.g. M1 attribute X gives "attribute[X]".
		int pattern = attrMapping.getPattern(ictx);
		StringBuffer ret = new StringBuffer();
		switch(pattern) {
		case 7:
			ret.append(((Mapping_VPLM_SIMPLE_BASIC)attrMapping).getM1Basic(ictx));
			break;
		case 5:
			ret.append("attribute[");
			ret.append(((Mapping_VPLM_SIMPLE)attrMapping).getM1Attribute(ictx).getName());
			ret.append("]");
			break;
		// Other patterns leave ret empty. Callers still add that empty string to their output
		// list.
		default:
			System.out.println("attribute is not supported in this tool.\n Skipping attribute" + iPLMAttrName);
			System.out.println("Mapping pattern=" + attrMapping.getPatternName(ictx));
		}
		return ret.toString();
	}

	//-----------------------------------------------------------------------------------------
	/** Recover the PLM name without 'PhysicalEntity/' or 'Representation/' prefix. To map to dico type. */
	static private String extractPLMCoreTypeName(String iPLMCoreTypeName) {
		// A null name gives null.
		String ret = null;
		if(null != iPLMCoreTypeName) {
			//Recover the PLM name without 'PhysicalEntity/' or 'Representation/' prefix. To map to dico type.
			final int barIdx = iPLMCoreTypeName.indexOf('/');
			if(-1 != barIdx){
				ret = iPLMCoreTypeName.substring(barIdx+1);
			}
			else ret = iPLMCoreTypeName;
		}
		return ret;
	}

	//-----------------------------------------------------------------------------------------
	/** Get the DictionaryType associated with the specified PLM Type. */
	static private final IVPLMCoreDictionaryType PLMType2dicoType(String iPLMCoreTypeName) {
		// The dictionary lookup uses the prefix-stripped name.
		IVPLMCoreDictionaryType vtype = Initializer.getDictionary().getType(extractPLMCoreTypeName(iPLMCoreTypeName));
		return vtype;
	}

	// -----------------------------------------------------------------------------------------
	/** Test. */
	public static void main(String args[]) {
		TracesFst.initTrace();

		String[] aMCXAttrsToRecover = new String[] {
				"V_ConnectionType",
				"V_UpdateStatus",
				"V_Active",
				"V_ExtendedRole" };
		StringList M1TypeNames = new StringList();
		StringList inputAttrsToRecover = new StringList();
		StringList inputMCXAttrsToRecover = new StringList();
		new StringList();
		new StringList();
		new StringList();
		// **************************************
		// --------------------------------------
		System.out.println("Mapping:\n" + Arrays.toString(aMCXAttrsToRecover) + "\n" + M1TypeNames + "\n" + inputAttrsToRecover + "\n" + inputMCXAttrsToRecover + "\n"); 
		// **************************************
	}

	//-----------------------------------------------------------------------------------------
	/** Map a (M1) type name to its PLM type name. */
	public static String mapM1Type2PLMType(String m1TypeName) {
		return PLMDicoServices.M1Type2PLMType(m1TypeName);
	}

	// -----------------------------------------------------------------------------------------
	/**
	 * Process the specifications for the attributes of the mechanical connection to recover.
	 * We treat here 2 different cases:
	 * <li> Attribute: attribute of the connection
	 * <li> Object.Attribute: attribute of the owner of the connection.
	 * @param iInputAttrsToRecover
	 * @param oCNXM1Attribute
	 */
	public static void mapMCXInputSpecsToM1Type(Context ictx, String iPLMCoreTypeName, StringList iInputAttrsToRecover, StringList oCNXM1Attribute) {
		TracesFst.Trace(3, ">mapMCXInputSpecsToM1Type");
		TracesFst.Trace(3, "PLMTypeName=" + iPLMCoreTypeName);
		TracesFst.Trace(3, "DumpSpecs=" + iInputAttrsToRecover.toString());
		// *****************************************
		// input attributes. 
		int inputAttrListIdx = 0;
		// The size is read once, so the list must not change during the loop.
		int inputAttrListSz = iInputAttrsToRecover.size();
		/** The processed input to recover for the connection to process.	 */
		StringList inputMCXAttrsToRecover = new StringList();
		// -----------------------------------------
		for (inputAttrListIdx = 0; inputAttrListIdx < inputAttrListSz; inputAttrListIdx++) {
			String currentInputAttr = iInputAttrsToRecover.get(inputAttrListIdx);
			// The dot is escaped because split takes a regex. "V_Active" gives 1 part,
			// "Owner.V_Name" gives 2, "a.b.c" gives 3. Trailing empty parts are dropped, so
			// "Owner." gives 1 part.
			String[] currentInputAttrParts = (currentInputAttr).split("\\.");

			// ******************************
			// Single attribute of the connection.
			// ******************************
			final int currentInputAttrNbParts = currentInputAttrParts.length;
			if(1 == currentInputAttrNbParts) {
				// A single part is mapped directly on the connection type and added to the output
				// at once.
				oCNXM1Attribute.add(mapAttribute(ictx, iPLMCoreTypeName, currentInputAttrParts[0]));
				}
			// ******************************
			// Two parts: attribute of the owner of the connection.
			// ******************************
			else if(2 == currentInputAttrNbParts) {
				// Owner specs default to type PRODUCT/VPMReference. They are gathered in a
				// separate list so the owner navigation prefix can be applied afterwards.
				mapComposedInputSpecsToM1Type(ictx, currentInputAttrParts, currentInputAttr, "PRODUCT/VPMReference", "Owner", inputMCXAttrsToRecover);
			}
			// ******************************
			// Unexpected length found.
			// ******************************
			else TracesFst.Trace(0, "WARNING: Skipping invalid attribute spec: " + currentInputAttr);
		}
		// Runs once, after the loop, with all owner attributes gathered above and the V_Owner
		// navigation prefix.
		Util.addAttrWithPrefix("to[VPLMrel/PLMConnection/V_Owner].from.", inputMCXAttrsToRecover, oCNXM1Attribute);
		TracesFst.Trace(2, "CNXM1Attribute=" + oCNXM1Attribute);
		TracesFst.Trace(2, ">mapMCXInputSpecsToM1Type");
	}

	// -----------------------------------------------------------------------------------------
	/**
	 * Map the specification and add the recovered attribute to an output list of recovered attributes.
	 * @param ictx
	 * @param iCurrInputAttrParts
	 * @param iCurrInputAttr
	 * @param iM1Type
	 * @param iInputType
	 * @param oM1Attrs
	 */
	public static void mapComposedInputSpecsToM1Type(Context ictx, String[] iCurrInputAttrParts, String iCurrInputAttr, String iM1Type, String iInputType, StringList oM1Attrs) {
		TracesFst.Trace(3, ">mapComposedInputSpecsToM1Type");
		// Callers pass exactly two parts: the object word and the attribute name.
		String objectToRedirectAttr = iCurrInputAttrParts[0];
		String attrToRecover = iCurrInputAttrParts[1];
		TracesFst.Trace(3, "iCurrInputAttr: " + iCurrInputAttr);
		TracesFst.Trace(3, "iM1Type: " + iM1Type);
		TracesFst.Trace(3, "iInputType: " + iInputType);
		TracesFst.Trace(3, "objectToRedirectAttr: " + objectToRedirectAttr);
		TracesFst.Trace(3, "attrToRecover: " + attrToRecover);
		// ****************************
		// An optional "[type]" in the first word gives the type explicitly.
		// ****************************
		int bracketIdx = objectToRedirectAttr.indexOf("[");
		int endbracketIdx = objectToRedirectAttr.indexOf("]");
		String M1TypeName = null;
		// ****************************
		// The first word is expected to start with the input type.
		// ****************************
		if(objectToRedirectAttr.startsWith(iInputType) ) {
			M1TypeName = iM1Type;
			}
		else {
			TracesFst.Trace(0, "WARNING: Skipping invalid attribute spec: " + iCurrInputAttr);
			return;
		}
		// Brackets are expected as a pair; a spec with only one of them is skipped.
		if(Util.XOR((bracketIdx == -1), (endbracketIdx == -1))) { TracesFst.Trace(0, "WARNING: Incorrect expression. Skipping invalid attribute spec: " + iCurrInputAttr); return; }
		// Needs a "]" after the "["; otherwise substring throws StringIndexOutOfBoundsException.
		if(bracketIdx != -1)	M1TypeName = objectToRedirectAttr.substring(bracketIdx + 1, endbracketIdx);
		if(Util.isEmpty(objectToRedirectAttr) || Util.isEmpty(attrToRecover)) TracesFst.Trace(0, "WARNING: Skipping invalid attribute spec: " + iCurrInputAttr);
		// Map the attribute and complete attribute spec
		oM1Attrs.add(mapAttribute(ictx, M1TypeName, attrToRecover));
		TracesFst.Trace(3, "oM1Attrs: " + oM1Attrs.toString());
		TracesFst.Trace(3, "<mapComposedInputSpecsToM1Type");
	}
	// -----------------------------------------------------------------------------------------
	/**
	 * Process the specifications for the attributes of the fastener  or plug to recover.
	 * @param ictx
	 * @param iFSTAttrsToRecover
	 * @param oFSTM1Attributes
	 */
	static public void mapFstInputSpecsToM1Type(Context ictx, StringList iFSTAttrsToRecover, StringList oFSTM1Attributes) {
		TracesFst.Trace(3, ">mapFstInputSpecsToM1Type");
		// *****************************************
		// input resource attributes. 
		int FSTAttrLstIdx = 0;
		// Size read once; the input list must not change during the loop.
		int FSTAttrSz = iFSTAttrsToRecover.size();
		for (FSTAttrLstIdx = 0; FSTAttrLstIdx < FSTAttrSz; FSTAttrLstIdx++) {
			String currentFSTAttr = iFSTAttrsToRecover.get(FSTAttrLstIdx);
			// Fastener specs must have exactly two parts, e.g. "Fastener.V_Name". One part or
			// three are rejected here.
			String[] currentFSTAttrParts = (currentFSTAttr).split("\\.");
			// ******************************
			// Not exactly 2 parts: invalid.
			// ******************************
			int currentFSTAttrNbParts = currentFSTAttrParts.length;
			if(2 != currentFSTAttrNbParts) {
				TracesFst.Trace(0, "WARNING: Skipping invalid attribute spec: " + currentFSTAttr);
				}
			// ******************************
			// 2 parts expected: object and attribute.
			// ******************************
			else {
				// Default type PRODUCT/VPMInstance; the first word must start with "Fastener".
				// Results go straight to the output with no prefix.
				mapComposedInputSpecsToM1Type(ictx, currentFSTAttrParts, currentFSTAttr, "PRODUCT/VPMInstance", "Fastener", oFSTM1Attributes);
			}
		// *****************************
		}
		TracesFst.Trace(3, "FstM1Attribute=" + oFSTM1Attributes);
		TracesFst.Trace(3, "<mapFstInputSpecsToM1Type");
	}
}
// ############################################################################################
