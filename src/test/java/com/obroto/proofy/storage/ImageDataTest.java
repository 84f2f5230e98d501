package com.obroto.proofy.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obroto.proofy.application.ProofyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageDataTest {
	private File dir;

	@Before
	public void setUp() {
		dir = new File(ProofyApp.filesDir, "ProofyData");
		ImageData.lastFreeFileId = -1;
	}

	@Test
	public void saveFileThenLoadFileGivesTheFieldsBack() {
		ImageData saved = new ImageData();
		saved.imageFile = "3";
		saved.index = 9;
		saved.status = ImageData.STATUS_UPLOADED;
		saved.stillTime = 1700000000123.0;
		saved.locationLatitude = -33.86;
		saved.locationAccuracy = 12.5;
		saved.width = 4000;
		saved.height = 3000;
		saved.checkSum = "abc";
		saved.imageHash = "def";
		saved.picUrl = "http://host/pic?id=7&size=large";
		saved.assetUrl = "content://media/external/images/media/57";
		assertTrue(saved.saveFile());

		ImageData read = new ImageData();
		read.imageFile = "3";
		assertTrue(read.loadFile());
		assertEquals(9, read.index);
		assertEquals(ImageData.STATUS_UPLOADED, read.status);
		assertEquals(1700000000123.0, read.stillTime, 0);
		assertEquals(-33.86, read.locationLatitude, 0);
		assertEquals(12.5, read.locationAccuracy, 0);
		assertEquals(4000, read.width, 0);
		assertEquals(3000, read.height, 0);
		assertEquals("abc", read.checkSum);
		assertEquals("def", read.imageHash);
		assertEquals("http://host/pic?id=7&size=large", read.picUrl);
		assertEquals("content://media/external/images/media/57", read.assetUrl);
	}

	@Test
	public void loadFileSkipsLinesWithoutValueAndFailsWithoutFile() throws Exception {
		try (FileWriter writer = new FileWriter(new File(dir, "4.upl"))) {
			writer.write("status=3\ntzName=\ncheckSum=xyz\n");
		}
		ImageData read = new ImageData();
		read.imageFile = "4";
		read.tzName = "kept";
		assertTrue(read.loadFile());
		assertEquals(3, read.status);
		assertEquals("kept", read.tzName);
		assertEquals("xyz", read.checkSum);

		ImageData missing = new ImageData();
		missing.imageFile = "5";
		assertFalse(missing.loadFile());
	}

	@Test
	public void saveJPGWritesTheBytes() throws Exception {
		ImageData data = new ImageData();
		data.imageFile = "6";
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		data.saveJPG(bytes);
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "6.jpg").toPath()));
	}

	@Test
	public void firstFreeIdSkipsNumbersWhoseJpgExists() throws Exception {
		new File(dir, "0.jpg").createNewFile();
		new File(dir, "1.jpg").createNewFile();
		// a lone .upl does not reserve its number
		new File(dir, "2.upl").createNewFile();
		ImageData data = new ImageData();
		assertEquals(2, data.firstFreeId());
		assertEquals(3, data.firstFreeId());
	}

	@Test
	public void loadImagesReadsEveryUplNewestFirstWithDateAndTime() throws Exception {
		double[] times = { 1600000000000.0, 1700000000000.0, 1650000000000.0 };
		for (int i = 0; i < times.length; i++) {
			ImageData data = new ImageData();
			data.imageFile = Integer.toString(i);
			data.stillTime = times[i];
			data.saveFile();
		}
		new File(dir, "0.jpg").createNewFile();

		DataManager.loadImages();
		assertEquals(3, DataManager.images.size());
		assertEquals("1", DataManager.images.get(0).imageFile);
		assertEquals("2", DataManager.images.get(1).imageFile);
		assertEquals("0", DataManager.images.get(2).imageFile);
		assertNotNull(DataManager.images.get(0).textDate);
		assertTrue(DataManager.images.get(0).textTime.matches("\\d\\d:\\d\\d"));
	}
}
