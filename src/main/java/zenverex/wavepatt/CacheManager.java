/*
 * Keeps a per-waveform undo and redo history as files in a fresh temp folder. Each cache call
 * writes the waveform through WaveformIOWPB, plus its selected regions, to files named by waveform
 * id and step number. undo and redo move a step pointer and read that step back, restoring the
 * selection and setting the changed flag from the saved step. A shutdown hook deletes the folder's
 * files and then the folder. cache must run for a waveform before setSavedPosition or redo can
 * find its record.
 */
package zenverex.wavepatt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import zenverex.wavepatt.io.WaveformIOWPB;

public class CacheManager implements Runnable {
	/**
	 * Stays null after a failed setup, and run then skips deletion.
	 */
	File		rootFolder  = null;
	public CacheManager () {
		try {
			_createRoot();
			try {
				Runtime.getRuntime().addShutdownHook (new Thread(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("[CACHE] disable cache");
			rootFolder = null;
		}
	}
	
	private void _createRoot () {
		// The name gets a random digit appended while it exists, for example ".cache" taken gives
		// ".cache7", then ".cache73".
		String	folderName_ = System.getProperty("java.io.tmpdir") + "/.cache";
		rootFolder = new File(folderName_);
		while (rootFolder.exists()) {
			folderName_ += (int) (Math.random() * 10.0);
			rootFolder = new File(folderName_);
		}
		rootFolder.mkdir();
	}
	
	// id -> cache info
	HashMap<Integer, CacheInfo>		hmId2Info  = new HashMap<Integer, CacheInfo>();
	
	WaveformIOWPB	io  = new WaveformIOWPB();
	
	/**
	 * Each call advances the pointer and cuts history at the new step. Example: pointer 2 and num
	 * 5 after three undos, then cache gives pointer 3 and num 4, so moreRedo turns false. If the
	 * file can't be opened, the record is dropped. The selection file holds a count followed by
	 * start and end float pairs, and null regions are written as count 0.
	 */
	public void cache (WaveformEdit we) throws IOException {
		if (we == null) {
			return;
		}
		CacheInfo	ci = hmId2Info.get(we.getID());
		if (ci == null) {
			ci = new CacheInfo(we.getID());
			hmId2Info.put(ci.id, ci);
		}
		ci.pointer++;
		File		f = ci.getWaveformFile();
		System.out.println("[CACHE] new " + we.getID() + ":" + ci.pointer + "  " + f);
		try {
			FileOutputStream	fos = new FileOutputStream(f);
			try {
				io.write(we, fos);
			} finally {
				fos.close();
			}
			// num is raised only after the write succeeds, so a failed write leaves no redo step
			// pointing at it.
			ci.num = ci.pointer + 1;
		} catch (FileNotFoundException e) {
			hmId2Info.remove(we.getID());
			throw new IOException("cache corrupted: " + f);
		}
		f = ci.getSelectionFile();
		try {
			DataOutputStream	dos = new DataOutputStream(new FileOutputStream(f));
			float[][]	regions = we.getPlot().getSelectedRegions();
			if (regions == null) {
				regions = new float[0][0];
			}
			dos.writeInt(regions.length);
			for (int i = 0; i < regions.length; i++) {
				dos.writeFloat(regions[i][0]);
				dos.writeFloat(regions[i][1]);
			}
			dos.close();
		} catch (FileNotFoundException e) {
			// not big deal
		}
	}
	
	public void remove (WaveformEdit we) {
		hmId2Info.remove(we.getID());
	}
	
	/**
	 * Marks the current step as the one matching the saved file; isSaved compares later pointers
	 * against it.
	 */
	public void setSavedPosition (WaveformEdit we) {
		CacheInfo	ci = hmId2Info.get(we.getID());
		ci.savedPointer = ci.pointer;
		System.out.println("[CACHE] saved position: " + ci.pointer);
	}
	
	/**
	 * Returns null at step 0 or on any error, which is printed. Otherwise it reads the previous
	 * step. Example: saved at 2 and pointer 3, undo gives pointer 2 and changed false.
	 */
	public WaveformEdit undo (WaveformEdit we) throws IOException {
		try {
			CacheInfo	ci = hmId2Info.get(we.getID());
			if (ci.pointer == 0) {
				return null;
			}
			ci.pointer--;
			File	f = ci.getWaveformFile();
			System.out.println("[CACHE] undo " + ci.pointer + "  " + f + " " + ci.isSaved());
			try {
				FileInputStream	fis = new FileInputStream(f);
				try {
					we = io.read(fis);
				} finally {
					fis.close();
				}
				we.setChanged(!ci.isSaved());
				restoreSelection(ci, we);
				return we;
			} catch (FileNotFoundException e) {
				throw new IOException("cache corrupted: " + f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("[CACHE] waveform: " + we.getID());
			return null;
		}
	}

	/**
	 * Clears existing regions first, then reselects each stored pair in written order.
	 */
	private void restoreSelection (CacheInfo ci, WaveformEdit we) throws FileNotFoundException, IOException {
		File		f = ci.getSelectionFile();
		DataInputStream		dis = new DataInputStream(new FileInputStream(f));
		try {
			int		n = dis.readInt();
			System.out.println("[CACHE] restore " + n + " selections");
			we.getPlot().deselectRegions();
			for (int i = 0; i < n; i++) {
				float	x1 = dis.readFloat();
				float	x2 = dis.readFloat();
				we.getPlot().selectRegion(x1, x2);
				System.out.println("[CACHE] select " + (int) x1 + " -- " + (int) x2);
			}
		} finally {
			dis.close();
		}
	}
	
	public boolean moreUndo (WaveformEdit we) {
		if (we == null) {
			return false;
		}
		CacheInfo	ci = hmId2Info.get(we.getID());
		return ci == null? false: ci.pointer > 0;
	}
	
	/**
	 * Advances without checking num; moreRedo tells whether a later step exists.
	 */
	public WaveformEdit redo (WaveformEdit we) throws IOException {
		CacheInfo	ci = hmId2Info.get(we.getID());
		if (ci == null) {
			return null;
		}
		ci.pointer++;
		File	f = ci.getWaveformFile();
		System.out.println("[CACHE] redo " + ci.pointer + "  " + f + " " + ci.isSaved());
		try {
			FileInputStream	fis = new FileInputStream(f);
			try {
				we = io.read(fis);
			} finally {
				fis.close();
			}
			we.setChanged(!ci.isSaved());
            restoreSelection(ci, we);
			return we;
		} catch (FileNotFoundException e) {
			throw new IOException("cache corrupted: " + f);
		}
	}
	
	public boolean moreRedo (WaveformEdit we) {
		if (we == null) {
			return false;
		}
		CacheInfo	ci = hmId2Info.get(we.getID());
		// Example: pointer 1 and num 3 gives true, and pointer 2 and num 3 gives false.
		return ci == null? false: ci.pointer + 1 < ci.num;
	}

	@Override
	public void run() {
		System.out.println("[CACHE] remove cache folder");
		if (rootFolder == null) {
			return;
		}
		for (File f: rootFolder.listFiles()) {
			System.out.println("[CACHE]   delete " + f + ": " + f.delete());
		}
		System.out.println("[CACHE]   delete " + rootFolder + ": " + rootFolder.delete());
	}
	
	/**
	 * pointer starts at -1 so the first cache writes step 0, and savedPointer -111 matches no step
	 * until setSavedPosition runs.
	 */
	class CacheInfo {
		int		pointer  = -1;
		int		num  = 0;
		int		id;
		int		savedPointer  = -111;
		
		CacheInfo (int id_) {
			id = id_;
		}
		
		File getWaveformFile () {
			return new File (rootFolder, id + "-" + pointer);
		}

		File getSelectionFile () {
			return new File (rootFolder, id + "-" + pointer + ".selection");
		}
		
		boolean isSaved () {
			return pointer == savedPointer;
		}
	}
}
