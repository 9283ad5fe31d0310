/*
 * Runs an endless scrape-and-publish loop: settings are read once, then each pass reads category
 * lines, fetches each category's posts through ReadDataFromUrl, hands new ones to
 * WPApi.createNewPostWP, and rewrites lastPostWP.txt with one marker title per category. On the
 * next pass, the marker stops publishing at the first post already seen. A failed pass is only
 * logged, and every pass is followed by a sleep of timeSleep minutes. The static fields hold the
 * shared helpers and the loaded settings, so getProperties must run before RunChirvePCWord.
 */
package Main;

import Model.PostObject;

import Ulti.ReadDataFromUrl;
import Ulti.WPApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ThreadMainPcWord {

	static ReadDataFromUrl readDataFromUrl = new ReadDataFromUrl();
	static WPApi wpa = new WPApi();
	static String strUrlWordpress;
	static int timeSleep;

	public static void main(String[] args) throws IOException, InterruptedException {

		// Settings load once, before the loop; a missing or unreadable file, or a missing
		// timeSleep, throws out of main before any pass runs.
		getProperties();
		while (true) {
			try {
				long startTime = System.currentTimeMillis();
				// PROCESS
				RunChirvePCWord();

				System.out.println(
						"--------------------------------------------------------------------------------------------");
				System.out.println(
						"TOTAL TIME RUN ALL CATEGORY  : " + (System.currentTimeMillis() - startTime) / 1000 + " Secs");
				System.out.println(
						"--------------------------------------------------------------------------------------------");

			} catch (Exception ex) {
				// Because lastPostWP.txt is written only at the end of RunChirvePCWord, a pass
				// that fails midway leaves the stored markers as they were.
				System.out.println("ERROR !!! " + ex.toString());
			}
			SleepThread(timeSleep);
		}

	}

	/**
	 * Blocks in one-minute steps and logs the minutes left before each step; for 3 it logs 3, 2, 1
	 * and returns after about three minutes, and zero or a negative value returns at once. An
	 * interrupt is printed and the countdown goes on, since the counter was lowered before the
	 * sleep.
	 */
	public static void SleepThread(int timeSleep) {
		while (timeSleep > 0) {
			System.out.println(
					"--------------------------------------------------------------------------------------------");
			System.out.println("PROCESS SLEEP TIME REMAINING: " + timeSleep + " MINUSTES");
			System.out.println(
					"--------------------------------------------------------------------------------------------");
			try {
				timeSleep--;
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines in both input files have the form value|spilit|categoryId, where the value is the
	 * listing URL in categoryWP.txt and a post title in lastPostWP.txt. The new marker list is
	 * built in category order and replaces lastPostWP.txt only after every category is done.
	 */
	public static void RunChirvePCWord() throws IOException, InterruptedException {

		String strCatID;
		// get all category from file
		List<String> lstCategory = readDataFromUrl.readFromFile("inputPCword/categoryWP.txt");
		// get all last post from file
		List<String> lstLastPost = readDataFromUrl.readFromFile("inputPCword/lastPostWP.txt");

		// readFromFile returns an empty list for a missing file as well as an empty one, and in
		// both cases every listed post of every category is published.
		if (lstLastPost.size() == 0) {
			System.out.println("Get No Last Post In File lastPostWP.txt !!!");
		}

		// create list new last post
		List<String> lstImportLastPost = new ArrayList<String>();

		// Read data in each category
		for (int categoryIndex = 0; categoryIndex < lstCategory.size(); categoryIndex++) {

			long startTime = System.currentTimeMillis();

			String[] arrDataCate = lstCategory.get(categoryIndex).split("\\|spilit\\|");

			String strUrlCat = arrDataCate[0];

			strCatID = arrDataCate[1];

			List<PostObject> lpo = readDataFromUrl.readDataFromUrl(strUrlCat, strCatID);
			String strLastPost = "";

			// The first stored line with this category id supplies the marker; if none matches,
			// strLastPost stays empty and every listed post is published.
			for (int lastPostIndex = 0; lastPostIndex < lstLastPost.size(); lastPostIndex++) {
				String[] arrCurrent = lstLastPost.get(lastPostIndex).split("\\|spilit\\|");
				String strCurrentCatId = arrCurrent[1];
				if (strCurrentCatId.equals(strCatID)) {
					strLastPost = arrCurrent[0];
					break;
				}
			}

			// A category that lists nothing this pass keeps its stored marker.
			if (lpo.size() == 0 && !strLastPost.equals("")) {
				lstImportLastPost.add(strLastPost + "|spilit|" + strCatID);
			}

			// A category with no posts and no stored marker gets no line in the new file.
			for (int index = 0; index < lpo.size(); index++) {
				if (strLastPost.equals("")) {
					// tao moi toan bo bai viet
					PostObject po = lpo.get(index);
					if (index == 0) {
						lstImportLastPost.add(po.getPostTitle() + "|spilit|" + strCatID);
					}
					wpa.createNewPostWP(po, strUrlWordpress);
				} else {
					PostObject po = lpo.get(index);
					String strTitle = po.getPostTitle();

					if (index == 0) {
						lstImportLastPost.add(strTitle + "|spilit|" + strCatID);
					}
					// With titles C, B, A and marker B, the pass stores C as the new marker,
					// publishes C and stops at B; a marker missing from the list lets every post
					// through.
					if (strLastPost.equals(strTitle)) {
						System.out.println(
								"--------------------------------------------------------------------------------------------");
						System.out.println("Last Post Found : " + strTitle + " Category : " + strCatID);
						System.out.println(
								"--------------------------------------------------------------------------------------------");
						break;
					} else {
						wpa.createNewPostWP(po, strUrlWordpress);
					}
				}
			}

			System.out.println("--------------------------------------------------------------------------------------------");
			System.out.println("DONE CATEGORY : " + (System.currentTimeMillis() - startTime) / 1000 + " Seconds ");
			System.out.println(
					"--------------------------------------------------------------------------------------------");

		}

		// write new backup to file
		readDataFromUrl.writeFile("inputPCword/lastPostWP.txt", lstImportLastPost);

		System.out.println("--------------------------------------------------------------------------------------------");
		System.out.println("CREATE BACK UP SUCCESS !!! ");
		System.out.println("--------------------------------------------------------------------------------------------");

	}

	/**
	 * Reads inputPCword/config.properties from the working directory. An IOException is rethrown
	 * unchecked, a missing strUrlWordpress leaves the field null, and a missing or non-numeric
	 * timeSleep makes parseInt throw NumberFormatException.
	 */
	public static void getProperties() {
		Properties prop = new Properties();
		InputStream input = null;

		try {

			String filename = "inputPCword/config.properties";
			input = new FileInputStream(filename);
			if (input == null) {
				System.out.println("Sorry, unable to find " + input);
			}

			// load a properties file
			prop.load(input);

			// get the property value and print it out
			strUrlWordpress = prop.getProperty("strUrlWordpress");
			timeSleep = Integer.parseInt(prop.getProperty("timeSleep"));
			System.out.println("Your WP links : " + strUrlWordpress);
			System.out.println("Time to sleep : " + timeSleep);

		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
