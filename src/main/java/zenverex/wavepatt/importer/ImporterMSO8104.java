/*
 * Parses a text export whose first line starts with "Revision". It scans "key: value" header lines
 * until it reaches a line whose key is "data", keeping only the "points" and "xinc" values. Each
 * later line supplies one sample taken from after its first comma. The new length is points × xinc
 * × 150E6, so ImporterBase shrinks the waveform when that product is smaller than the points
 * count.
 */
package zenverex.wavepatt.importer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.segment.SegmentPoint;

public class ImporterMSO8104 extends ImporterBase {
    private static final String VERSION="1.0";

    public ImporterMSO8104() {
        this.set3CharId("csv");
    }

    @Override
    public String getName() {
        return "Agilent MSO8104";
    }

    @Override
    protected void read(BufferedReader r, DefaultImportResult result) throws IOException {
        // Pre-seeding the keys decides which header entries are kept; if a key never appears, its
        // value stays null and the later parse fails.
        Map<String,String> map = new HashMap<>();
        for (String s: new String[]{"points", "xinc"}) {
            map.put(s, null);
        }

        int lineCount = 0;
        String line = null;
        try {
            line = r.readLine();
            lineCount++;
            if (!line.startsWith("Revision")) {
                throw new Exception("unrecognized header");
            }
            for (;;) {
                line = r.readLine();
                lineCount++;

                // The limit of 2 keeps any later colons in the value; a tracked key with no colon
                // makes ss[1] throw.
                String[] ss = line.split(":", 2);
                if (ss[0].toLowerCase().equals("data")) {
                    break;
                }

                String key = ss[0].toLowerCase();
                if (map.containsKey(key)) {
                    map.put(key, ss[1].trim());
                }
            }

            int npoints;
            try {
                npoints = Integer.parseInt(map.get("points"));
            }
            catch (Exception e) {
                throw new IOException(e);
            }
            WaveformEdit we = new WaveformEdit(0, npoints);

            // The array is sized from the WaveformEdit's length, so extra sample lines overflow it
            // and fail the import.
            float[] yy = new float[we.getLength()];
            int i = 0;
            for (;;) {
                line = r.readLine();
                lineCount++;
                if (line==null) {
                    break;
                }

                // A line with no comma gives index -1, so the whole line is parsed as the sample.
                int index = line.indexOf(",");
                yy[i++] = Float.parseFloat(line.substring(index+1));
            }

            {
                float[] yy0 = new float[i];
                System.arraycopy(yy, 0, yy0, 0, i);
                SegmentPoint s = new SegmentPoint(yy0);
                we.add(s);
                we.setChanged(false);
            }

            {
                float xinc = Float.parseFloat(map.get("xinc"));
                // Example: 1000 points with xinc 1E-9 gives 1000 × 1E-9 × 150E6 = 150, so doImport
                // shrinks 1000 samples to 150 when resample is set.
                int newNum = (int)(npoints*xinc*150E6f);

                result.setOriginalLength(npoints);
                result.setNewLength(newNum);
                result.setWaveformEdit(we);
            }
        }
        catch (Throwable e) {
            // Every failure, including a missing header value, is rethrown with the line count and
            // the last line read.
            e.printStackTrace();
            throw new IOException("Line "+lineCount+": "+line, e);
        }
    }
}
