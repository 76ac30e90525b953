package com.ralrolin.fst.chunk;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.TracesFst;

public class ChunkProcessor{
	
	  // The purpose of extractStringList() is to extract from iList a new array 
	  //     It returns a sub array of iList with begin: iBegin (inclusive), end: iEnd (exclusive);
	  //     It returns null if the extracted array is empty
	  private static String[] ExtractStringList(String iList[], int iBegin, int iEnd)
	  {
		  TracesFst.Trace(2,">ExtractStringList");
		  // Equal bounds give null instead of a zero-length array, so callers must handle null.
		  if(iEnd == iBegin)
		  {
			  return null;
		  }
		  String lExtractList[] = new String[iEnd - iBegin];
		  for(int i = iBegin, j = 0; i < iEnd; i++, j++)
		  {
			  lExtractList[j] = iList[i];
		  }
		  TracesFst.Trace(2,">ExtractStringList");
		  return lExtractList;
	  }
	  
  
  // Processes the list by chunks of 900 entries; an empty last chunk is passed as null
  public static void processByChunk(String[] list,
                                        IProcessor processor) throws Exception
  {
	  assert list!=null;
	  final int _CHUNK_SIZE = Constants.NB_OBJECTS_IN_CHUNK;
	  
	  int full_len = list.length;
	  // There is always one more chunk than there are full chunks. For example, 1800 entries give
	  // 3 chunks, the last one empty and passed as null. 0 entries give one null chunk.
	  int nb_chunks = full_len/_CHUNK_SIZE +1;
	  int begin_index = 0;
	  int end_index = 0;
	  String[] extracted_list = null;
	  
	  for(int iChunk = 0; iChunk < nb_chunks; iChunk++)
	  {
		  begin_index = iChunk * _CHUNK_SIZE;
		  end_index   = (iChunk+1) *_CHUNK_SIZE;
		  // Clamps the last chunk: 2000 entries give [0,900), [900,1800) and [1800,2000).
		  end_index   = (end_index<full_len)?end_index:full_len;
		  
		  extracted_list = ExtractStringList(list, begin_index, end_index);
		  // The boolean returned by process is ignored, so every chunk is passed whatever it
		  // returns.
		  processor.process(extracted_list);
	  }
    
  }
  
  public static void processByChunk(String[] list,
                                        IProcessor processor, int aChunkSize) throws Exception
  {
	  assert list!=null;
	  // aChunkSize must be positive; zero makes the division below throw ArithmeticException.
	  final int _CHUNK_SIZE = aChunkSize;
	  
	  int full_len = list.length;
	  int nb_chunks = full_len/_CHUNK_SIZE +1;
	  int begin_index = 0;
	  int end_index = 0;
	  String[] extracted_list = null;
	  
	  for(int iChunk = 0; iChunk < nb_chunks; iChunk++)
	  {
		  begin_index = iChunk * _CHUNK_SIZE;
		  end_index   = (iChunk+1) *_CHUNK_SIZE;
		  end_index   = (end_index<full_len)?end_index:full_len;
		  
		  extracted_list = ExtractStringList(list, begin_index, end_index);
		  processor.process(extracted_list);
	  }
	    
  }
 
  

}
