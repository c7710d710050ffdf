/*
 * Reads every file listed under the input path, rewrites each line into delimited fields, and
 * writes one output file per input file. main parses the options, picks a file system from the
 * input path's scheme, and for each listed file takes a group id and a date from the file name. It
 * then transforms each line and appends a group label and that date. Output goes to the output
 * path concatenated directly with the input file's name, so the output path needs its own trailing
 * separator.
 */
package com.jalrenia.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;

public class TrivagoDataTransrorm {

	public static void main(String args[]) throws IOException, ParseException, URISyntaxException {
		Parser cliParser = new BasicParser();
		Options options = TrivagoDataTransrorm.prepareCLI(args);
		CommandLine cli = cliParser.parse(options, args);

		String delimiter = cli.getOptionValue(CommonConstants.DELIMITER);
		String fileOutPath = cli.getOptionValue(CommonConstants.OUT_PATH);
		String fileInPath = cli.getOptionValue(CommonConstants.IN_PATH);

		Configuration conf = new Configuration();
		FileSystem fs;
		if (fileInPath.startsWith("hdfs://")) {
			fs = new DistributedFileSystem();
			fs.initialize(new URI(fileInPath), conf);
		} else {
			fs = FileSystem.get(conf);
		}
		String filePath;
		String fileName;
		BufferedReader fileReader;
		FileStatus[] fileStatus = fs.listStatus(new Path(fileInPath));
		for (FileStatus status : fileStatus) {
			System.out.println("filePath->>" + status.getPath().toString());
			filePath = status.getPath().toString();
			fileName = filePath.split("/")[filePath.split("/").length - 1];
			StringBuffer totalString = new StringBuffer();
			// The group id is the text before the first underscore and the date is the fourth
			// underscore piece minus ".csv", so "G_a_b_D.csv" gives "G" and "D".
			String groupid = fileName.split("_")[0];
			String date = fileName.split("_")[3].replace(".csv", "");
			Path pt = new Path(status.getPath().toString());
			FileSystem pathFileSystem = pt.getFileSystem(conf);
			fileReader = new BufferedReader(new InputStreamReader(pathFileSystem.open(pt)));
			String line = fileReader.readLine();
			while (line != null) {
				int firstQuote = 1;
				int secondQuote = 0;
				int ampIndex = 0;
				int quoteIndex = 0;
				int semicolonIndex = 0;

				// For lines starting with a quoted field, unescape "amp;" and drop the
				// first semicolon found before the closing quote
				firstQuote = line.indexOf("\"");
				secondQuote = line.indexOf("\"", line.indexOf("\"") + 1);
				ampIndex = line.indexOf("amp;");
				// When "amp;" is absent its index is -1, and replaceFirst then changes nothing.
				if (firstQuote == 0 && ampIndex < (secondQuote - 3)) {
					line = line.replaceFirst("amp;", "&");
				}
				// The closing quote is searched again because the replacement may have shortened
				// the line.
				quoteIndex = line.indexOf("\"", line.indexOf("\"") + 1);
				semicolonIndex = line.indexOf(";");
				// A line such as "a;b";1 (quoted first field) loses the inner semicolon and
				// becomes "ab";1, so the later delimiter replacement does not split that field.
				if (firstQuote == 0 && semicolonIndex < quoteIndex) {
					line = line.replaceFirst(";", "");
				}
				// Two known ids map to fixed labels; any other id gets "NA".
				String groupName = "NA";
				if (groupid.equals("2356")) {
					groupName = "Almosafer";
				} else if (groupid.equals("2520")) {
					groupName = "Tajawal";
				}
				line = line.replace("\"", "");
				// After the quotes are stripped, each remaining semicolon becomes the chosen
				// delimiter, and the label and date are appended as the last two fields.
				line = line.replace(";", delimiter);
				totalString.append(line + delimiter + groupName + delimiter + date + "\n");

				line = fileReader.readLine();
			}
			// The whole file is buffered in memory and written in one call.
			writeToFile(totalString.toString(), fileOutPath + fileName);
		}
	}

	/**
	 * If write fails, the finally block still closes the writer; a close error there is only
	 * printed, so the original exception propagates.
	 */
	public static void writeToFile(String text, String path) throws IOException {
		BufferedWriter hdfsFileWriter = null;
		try {
			Path outPath = new Path(path);
			FileSystem fs = outPath.getFileSystem(new Configuration());
			hdfsFileWriter = new BufferedWriter(new OutputStreamWriter(fs.create(outPath)));
			hdfsFileWriter.write(text);
			hdfsFileWriter.close();
		} finally {
			try {
				if (hdfsFileWriter != null) {
					hdfsFileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each option takes one value, and none is marked required, so a missing option reads as null
	 * in main.
	 */
	private static Options prepareCLI(String[] args) throws ParseException {
		Options options = new Options();
		options.addOption(CommonConstants.DELIMITER, true, CommonConstants.DELIMITER_DESC);
		options.addOption(CommonConstants.OUT_PATH, true, CommonConstants.OUT_PATH_DESC);
		options.addOption(CommonConstants.IN_PATH, true, CommonConstants.IN_PATH_DESC);
		return options;
	}
}
