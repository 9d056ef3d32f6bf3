/*
 * Shared import pipeline for text-based waveform files. doImport wraps the stream in a
 * BufferedReader, lets the subclass's read fill a DefaultImportResult, and shrinks the waveform
 * when resampling is requested. It then normalizes the first segment to the range -1..1.
 * Subclasses must set the WaveformEdit and both lengths on the result, because doImport reads them
 * right after read returns, and rescale expects segment 0 to be a SegmentPoint. The
 * three-character id is a package-private field with a plain getter and setter.
 */
package zenverex.wavepatt.importer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import zenverex.wavepatt.Importer;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.segment.SegmentPoint;

abstract public class ImporterBase implements Importer {
    String id;

    @Override
    public String get3CharId() {
        return id;
    }

    @Override
    public void set3CharId(String newId) {
        id = newId;
    }

    @Override
    public ImportResult doImport(InputStream in, boolean resample) throws IOException {
        DefaultImportResult result = new DefaultImportResult();

        // No charset is given, so the platform default charset decodes the bytes.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        read(r, result);

        int newLength = result.getNewLength();
        int originalLength = result.getOriginalLength();
        // Resampling only ever shrinks the waveform: when newLength equals or exceeds
        // originalLength, nothing is resized even if resample is true.
        if (resample) {
            if (newLength < originalLength) {
                try {
                    System.out.println("[IMPORT8104] resample "+originalLength+" to "+newLength);
                    result.we.resize(newLength);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Resize failures are wrapped so that callers only have to handle IOException.
                    throw new IOException(e);
                }
            }
        }

        // Runs after the optional resize, so it normalizes whatever segment 0 holds at that point.
        rescale(result.we);

        return result;
    }

    protected abstract void read(BufferedReader r, DefaultImportResult result) throws IOException;

    /**
     * 読み取った値を -1.0 ～ 1.0 の範囲にスケーリングする
     * N = (N - (max+min)/2) / ((max-min)/2)
     */
    private void rescale(WaveformEdit we) {
        // Only segment 0 is examined, and the cast assumes it is a SegmentPoint; the scaled values
        // are written back into the array that getPointArray returns.
        SegmentPoint segment = (SegmentPoint)we.get(0);
        float[] yy = segment.getPointArray();
        float max = Float.NEGATIVE_INFINITY;
        float min = Float.POSITIVE_INFINITY;
        for (float y: yy) {
            if (y > max) {
                max = y;
            }
            if (y < min) {
                min = y;
            }
        }

        // An empty array leaves both bounds at their infinite start values, and so does an array
        // holding an infinity; in both cases nothing is scaled.
        if (Float.isInfinite(min) || Float.isInfinite(max)) {
            return;
        }

        // A flat signal would make the divisor zero, so it is left unchanged.
        if (max == min) {
            return;
        }

        // Example: min -2 and max 6 give mid 2 and ratio 1/4, so -2 maps to -1, 2 maps to 0 and 6
        // maps to 1.
        float mid = (min+max)/2;
        float ratio = 1/(max-mid);
        for (int i=0; i<yy.length; i++) {

            yy[i] = (yy[i] - mid)*ratio;
        }
    }

    /**
     * Mutable holder that the subclass's read fills in and doImport then reads back.
     */
    public static class DefaultImportResult implements ImportResult {
        WaveformEdit we;
        int newLength;
        int originalLength;
        float max;
        float min;

        public void setWaveformEdit(WaveformEdit we) {
            this.we = we;
        }

        @Override
        public WaveformEdit getWaveformEdit() {
            return we;
        }

        public void setOriginalLength(int len) {
            this.originalLength = len;
        }

        @Override
        public int getOriginalLength() {
            return originalLength;
        }

        public void setNewLength(int len) {
            this.newLength = len;
        }

        @Override
        public int getNewLength() {
            return newLength;
        }

        public float getMax() { return max; }
        public void setMax(float v) { max = v; }

        public float getMin() { return min; }
        public void setMin(float v) { min = v; }
    }
}
