/*
 * Callback that processByChunk calls once per slice, sometimes with null.
 */
package com.ralrolin.fst.chunk;

public interface IProcessor{
	 public boolean process(String[] chunked_list) throws Exception;
}
