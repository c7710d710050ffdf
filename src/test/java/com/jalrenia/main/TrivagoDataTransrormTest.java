/*
 * Runs TrivagoDataTransrorm.main end to end on a local temporary folder and on an in-process HDFS
 * cluster, then compares each output file with exact text. Semicolon-separated input rows must
 * come out joined by the -delimiter value, followed by a name picked from the file's leading
 * number and the date in its name.
 */
package com.jalrenia.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrivagoDataTransrormTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void transformsEveryExportOfALocalFolder() throws Exception {
		File in = tmp.newFolder("hdfs_exports");
		// The output path ends with a separator, and each result is expected under the same file
		// name as its input.
		String out = tmp.newFolder("out").getPath() + "/";
		Files.write(new File(in, "2356_trivago_hotels_20190101.csv").toPath(),
				"\"Hotel amp; Spa; Dubai\";123;4.5\nPlain Inn;55;3.0\n".getBytes(UTF_8));
		Files.write(new File(in, "9999_trivago_hotels_20190103.csv").toPath(), "\"Desert; Camp\";8;1.0\n".getBytes(UTF_8));

		TrivagoDataTransrorm.main(new String[] { "-in_path", in.getPath(), "-out_path", out, "-delimiter", "," });

		// Traced: the quotes go, "amp;" becomes "&", the other semicolon inside the quotes is
		// dropped, the fields are rejoined with commas, then the 2356 name and 20190101 are
		// appended.
		assertEquals("Hotel & Spa Dubai,123,4.5,Almosafer,20190101\nPlain Inn,55,3.0,Almosafer,20190101\n",
				new String(Files.readAllBytes(Paths.get(out, "2356_trivago_hotels_20190101.csv")), UTF_8));
		// The prefix 9999 gets NA instead of a name.
		assertEquals("Desert Camp,8,1.0,NA,20190103\n",
				new String(Files.readAllBytes(Paths.get(out, "9999_trivago_hotels_20190103.csv")), UTF_8));
	}

	@Test(expected = IOException.class)
	public void failsWhenAnOutputCannotBeWritten() throws Exception {
		File in = tmp.newFolder("in");
		Files.write(new File(in, "2356_trivago_hotels_20190101.csv").toPath(), "Plain Inn;55;3.0\n".getBytes(UTF_8));
		// This is a regular file rather than a folder, so nothing can be written beneath "out/"
		// and main must throw.
		String out = tmp.newFile("out").getPath() + "/";

		TrivagoDataTransrorm.main(new String[] { "-in_path", in.getPath(), "-out_path", out, "-delimiter", "," });
	}

	@Test
	public void transformsAnExportOnHdfs() throws Exception {
		MiniDFSCluster cluster = new MiniDFSCluster.Builder(new Configuration(), tmp.newFolder("dfs")).build();
		try {
			FileSystem fs = cluster.getFileSystem();
			String uri = fs.getUri().toString();
			try (OutputStream export = fs.create(new Path("/in/2520_trivago_hotels_20190102.csv"))) {
				export.write("\"Sea amp; Sand\";7;2.5\n".getBytes(UTF_8));
			}

			// Both paths carry the cluster URI, and a pipe delimiter checks that the separator
			// comes from the arguments.
			TrivagoDataTransrorm.main(new String[] { "-in_path", uri + "/in", "-out_path", uri + "/out/", "-delimiter", "|" });

			assertEquals("Sea & Sand|7|2.5|Tajawal|20190102\n",
					IOUtils.toString(fs.open(new Path("/out/2520_trivago_hotels_20190102.csv")), UTF_8));
		} finally {
			// Runs in finally so the cluster stops even when an assertion fails.
			cluster.shutdown();
		}
	}
}
