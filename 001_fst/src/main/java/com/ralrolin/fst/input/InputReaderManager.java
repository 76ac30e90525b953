/*
 * Drives input collection in a fixed order. Command-line options are read first, Constants then
 * finds the properties file path among them, that file's entries are merged in, and the combined
 * map goes to Constants.ProcessInputs.
 */
package com.ralrolin.fst.input;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.Util;

import java.util.HashMap;

public class InputReaderManager 
{
	InputOptionsReader _inputOptionReader = null;
	Constants          _batchConstants    = null;
	
	public InputReaderManager(
			Constants iBatchConstants
	) throws Exception
	{
		if(iBatchConstants == null)
		{
			throw(new IllegalArgumentException("iBatchConstants is null."));
		}
		
		_batchConstants    = iBatchConstants;
		_inputOptionReader = new InputOptionsReader(_batchConstants);
	}
	
	public void RecoverInputs(
			String[] iArgs
			) throws Exception
	{
		// Command line options and properties file entries share one map
		HashMap<String, String> lInputOption = new HashMap<String, String>();
		
		_inputOptionReader.ReadCmdInputOptions(iArgs, lInputOption);
		
		String lInputPropertiesPath = null;
		lInputPropertiesPath = _batchConstants.RecoverInputPropertiesPath(lInputOption);
		// When no path is found, only the command-line options are processed.
		if(!Util.isEmpty(lInputPropertiesPath))
		{
			_inputOptionReader.ReadInputProperties(lInputPropertiesPath, lInputOption);
		}
        
        _batchConstants.ProcessInputs(lInputOption);
	}
}
