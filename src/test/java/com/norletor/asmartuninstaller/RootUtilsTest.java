/*
 * Checks RootUtils against the su found on PATH: its grant file decides whether root is given, and
 * its log records each command that is run.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RootUtils through the su stand-in of stubs/bin, which the build puts first on PATH. */
public class RootUtilsTest {

	private final File grant = new File(System.getenv("SU_GRANT"));
	private final File log = new File(System.getenv("SU_LOG"));

	/**
	 * Runs before and after every test, so neither a grant nor log lines leak from one test to
	 * another.
	 */
	@Before
	@After
	public void reset() {
		grant.delete();
		log.delete();
	}

	@Test
	public void grantedRootRunsTheCommandThroughSu() throws Exception {
		grant.createNewFile();
		assertTrue(RootUtils.isRooted());
		assertTrue(RootUtils.execute("mv '/system/app/A.apk' '/system/app/A.bak'"));
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8")
				.contains("mv '/system/app/A.apk' '/system/app/A.bak'\n"));
	}

	@Test
	public void refusedRootFails() {
		assertFalse(RootUtils.isRooted());
		// Without the grant file, both the root check and the command fail.
		assertFalse(RootUtils.execute("pm disable com.demo/.Boot"));
	}
}
