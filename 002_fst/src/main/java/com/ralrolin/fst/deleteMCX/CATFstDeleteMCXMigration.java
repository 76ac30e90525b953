/*
 * Entry point for the data migration framework. getIteratorOnObjectsToTreat runs the entire delete
 * job through FstDeleteMCXs_JPOIMPL.mxMain, passing it the input properties path read from the
 * environment. It then returns an iterator built on a null query result. The three-argument
 * overload delegates to the four-argument one with worker ID "vplm". process ignores its chunk and
 * returns false, so all of the work happens while the iterator is being set up, not once per
 * object.
 */
package com.ralrolin.fst.deleteMCX;

import com.matrixone.plmql.DataMigration;
import com.matrixone.plmql.DataMigrationIterator;
import com.matrixone.plmql.DataMigrationWriter;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;

public class CATFstDeleteMCXMigration implements DataMigration
{
	public CATFstDeleteMCXMigration() throws Exception, IOException
	{
		System.out.println("***************** Inside CATFstDeleteMCXMigration()! *****************");
	}

	/**
	 * Runs the whole job through FstDeleteMCXs_JPOIMPL.mxMain as a side effect. Any exception, or
	 * a failure status of mxMain, is printed and written to iWriter; the iterator is returned
	 * either way.
	 */
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext, short iPass, DataMigrationWriter iWriter, String workerID) throws MatrixException, IOException 
	{
		System.out.println("***************** Inside getIteratorOnObjectsToTreat()! *****************");
				 
	    QueryIterator rQueryIterator=null;
	    	    
		try{
			if(null != iContext)
				System.out.println("iContext is not null");

			//arguments
			System.out.println("***************** Generating arguments! *****************");
			// mxMain receives flag-style pairs. The first is -InputPropertiesPath with the value
			// of the InputPropertiesPath environment variable, which is null when the variable is
			// unset. The second is -GenerateDate set to false.
			String[] argvMQLJPO=null;
			argvMQLJPO = new String[4];
			argvMQLJPO[0]="-InputPropertiesPath";
			argvMQLJPO[1]=System.getenv("InputPropertiesPath");
			argvMQLJPO[2]="-GenerateDate";
			argvMQLJPO[3]="false";
			System.out.println("Input properties path = "+argvMQLJPO[1]);
			
		      if (FstDeleteMCXs_JPOIMPL.mxMain(iContext, argvMQLJPO) != 0) {
		      	throw new Exception("FstDeleteMCXs_JPOIMPL failed");
		      }
		      		      
		    }
			catch(Exception ex)
		    {
					System.out.println("Exception caught in CATFstDeleteMCXMigration::getIteratorOnObjectsToTreat()");
					ex.printStackTrace();
					iWriter.write(ex);
		    }
		    
		    System.out.println("***************** Exiting from getIteratorOnObjectsToTreat()! *****************");

		    // rQueryIterator is never assigned, so the returned wrapper holds null both on success
		    // and after a caught exception.
		    return new DataMigrationIterator(rQueryIterator);
		  }

		
	 public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext, short iPass, DataMigrationWriter iWriter) throws MatrixException, IOException {
		    DataMigrationIterator rObjectsToTreatList =null;
		try {
		      // If delegation throws, the exception goes to iWriter and null is returned instead
		      // of an iterator.
		      rObjectsToTreatList=this.getIteratorOnObjectsToTreat(iContext, iPass, iWriter,"vplm");
		}
		catch(Exception exce)
		{
		      iWriter.write(exce);
		}
		return rObjectsToTreatList;
		}

		 public boolean process(Context iContext, DataMigrationWriter iWriter, List iChunk, int iPass) throws Exception, IOException
		  {
		    return false;
		  }
}
