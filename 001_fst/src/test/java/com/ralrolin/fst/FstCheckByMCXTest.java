package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import matrix.db.Context;

/** FstCheck QueryByMCX lists exactly the broken connections, with type code and count. */
public class FstCheckByMCXTest {
	private Set<String> run(String links) throws Exception {
		File csv = new File(SampleDB.DIR, links + ".csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(),
			SampleDB.args("-OutputCSVPath", csv.getAbsolutePath(), "-LinksToCheck", links)));
		List<String> lines = SampleDB.lines(csv);
		assertEquals("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid , Type of broken links , Number of broken links", lines.get(0));
		return new HashSet<>(lines.subList(1, lines.size()));
	}

	@Test
	public void listsBrokenConnectionsByLinkType() throws Exception {
		// M2: deleted part (Fasten), M3: deleted fastener (RealizedBy), M4: both; M1 points at an
		// existing instance and an existing reference.
		assertEquals(Set.of("M2 , MCX-2 , Assy-A , F2 , 2 , 1", "M3 , MCX-3 , Assy-A ,  , 1 , 1",
			"M4 , MCX-4 , Assy-A ,  , 3 , 2"), run("Both"));
		assertEquals(Set.of("M3 , MCX-3 , Assy-A ,  , 1 , 1", "M4 , MCX-4 , Assy-A ,  , 1 , 1"), run("RealizedBy"));
		assertEquals(Set.of("M2 , MCX-2 , Assy-A , F2 , 2 , 1", "M4 , MCX-4 , Assy-A ,  , 2 , 1"), run("Fasten"));
	}

	@Test
	public void abortsItsTransactionWhenItFails() throws Exception {
		// The output path is a folder, so the CSV cannot be written.
		Context ctx = SampleDB.context();
		assertEquals(1, FstCheck_JPOIMPL.mxMain(ctx, SampleDB.args("-OutputCSVPath", SampleDB.DIR.getAbsolutePath())));
		assertFalse(ctx.isTransactionActive());
	}

	@Test
	public void findsBrokenConnectionsUnderAnExpandedAssembly() throws Exception {
		// No job runs this action over an expansion yet: it is launched as FstGarbaging launches its
		// own, after a run of the job has set the flags.
		run("Both");
		Context ctx = SampleDB.context();
		File csv = new File(SampleDB.DIR, "expanded.csv");
		Parameters params = new Parameters();
		params._Attributes = new String[] {"physicalid", "PLM_ExternalID"};
		Constants._QUERY_FILTER_ = "RootAssembly[VPMReference].physicalid=='A1'";
		try {
			QueryMakerServices.LaunchActionOnMCXs(new QueryBuilderToExpandandFindBrokenMCXs(), new PageExtractDataInExpandedAssembly(ctx),
				new ActionFindBrokenMCXs(ctx, "CATMCXAssembly/CATMCXMechanicalConnection", params, csv.getAbsolutePath()), (short) 1);
		} finally {
			Constants._QUERY_FILTER_ = "";
		}
		assertEquals(Set.of("physicalid , PLM_ExternalID , Fastener.physicalid , Type of broken links , Number of broken links",
			"M2 , MCX-2 , F2 , 2 , 1", "M3 , MCX-3 ,  , 1 , 1", "M4 , MCX-4 ,  , 3 , 2"), new HashSet<>(SampleDB.lines(csv)));
	}

	@Test
	public void refusesALinkTypeOutsideItsList() throws Exception {
		try {
			FstCheck_JPOIMPL.mxMain(SampleDB.context(), SampleDB.args("-OutputCSVPath", "/tmp/x.csv", "-LinksToCheck", "Some"));
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Some is not a valid value for LinksToCheck flag"));
			return;
		}
		throw new AssertionError("no error");
	}
}
