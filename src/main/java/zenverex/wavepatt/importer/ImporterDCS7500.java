/*
 * Parses a CSV export whose first line starts with "Memory Length", and accepts only the lengths
 * 4000, 1000000 and 2000000. It skips ahead to the "Mode" line (Fast or Detail), then to the
 * "Waveform data" line, and reads one sample per line after that. For the two long lengths, a
 * Swing dialog asks how to reduce the data, and the samples are cut to a quarter or an eighth. The
 * reduction either alternates group maxima and minima or keeps each group's first sample. The
 * samples are divided by the largest absolute value and stored as one SegmentPoint, with equal
 * original and new lengths, so ImporterBase never resamples the result.
 */
package zenverex.wavepatt.importer;

import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JOptionPane;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.segment.SegmentPoint;

public class ImporterDCS7500 extends ImporterBase {
    private static final String VERSION="1.0";

    public ImporterDCS7500() {
        // Registers the same "csv" id as ImporterMSO8104.
        this.set3CharId("csv");
    }

    @Override
    public String getName() {
        return "TEXIO DCS-7500series";
    }

    @Override
    protected void read(BufferedReader r, DefaultImportResult result) throws IOException {
        int lineCount = 0;
        String line = null;
        // memlen is the header's memory length, npoints the capacity of the sample array, thinout
        // the reduction factor (1, 4 or 8) and thinsel the index of the chosen dialog button.
        int memlen = 0;
        int npoints = 0;
        int thinout = 1;
        int thinsel = 0;
        String mode = "";
        String[] headerFields;
        String modeValue;
        String[] thinOutOptions;

        try {
            line = r.readLine();
            lineCount++;
            // On an empty stream readLine returns null and startsWith throws; the outer catch
            // turns this into an IOException.
            if (!line.startsWith("Memory Length")) {
                throw new Exception("unrecognized header 'Memory Length'");
            }
            // The limit of 3 leaves any extra columns in headerFields[2], so only field 1 is
            // parsed; a missing or non-numeric field 1 is wrapped as an IOException.
            headerFields = line.split(",", 3);

            try {
                memlen = Integer.parseInt(headerFields[1]);
            }
            catch (Exception e) {
                throw new IOException(e);
            }

            //メモリ―長のチェック。4000, 1M/ch or 2M/ch 以外で中断
            if (memlen!=4000 && memlen!=1000000 && memlen!=2000000) {
                throw new IOException("The CSV file Memory Length does not match the system value. "+headerFields[1]);
            }

            int index = 0;
            String token;
            // Skips lines until the first field equals "mode", ignoring case; a line without a
            // comma makes substring(0, -1) throw, and end of file throws on null.
            for (;;) {
                line = r.readLine();
                lineCount++;
                index = line.indexOf(",");
                token = line.substring(0,index);
                if (token.toLowerCase().equals("mode")) {
                    break;
                }
            }
            // Keeps the text between the first and second commas, so "Mode,Fast,x" gives "Fast".
            modeValue = line.substring(index+1);
            index = modeValue.indexOf(",");
            if (index > 0) {
                modeValue = modeValue.substring(0, index); //余分なデータを廃棄する
            }
            mode = modeValue.toLowerCase();
            if (!(mode.equals("fast") || mode.equals("detail"))) {
                throw new IOException("The Mode parameter does not match 'Fast' or 'Detail'. "+modeValue);
            }

            // Every line after the "Waveform data" line is treated as sample data.
            for (;;) {
                line = r.readLine();
                lineCount++;
                index = line.indexOf(",");
                token = line.substring(0,index);
                if (token.toLowerCase().equals("waveform data")) {
                    break;
                }
            }

            /**
             * 間引き処理選択ダイアログ
             */
            if (memlen > 4000) {
                thinOutOptions = new String[] {"Peak Detect", "Regular interval", "Cancel"};
                thinsel = JOptionPane.showOptionDialog(null, "Please select how to reduce the data ?", "Data thin out processing selection", JOptionPane.OK_OPTION, JOptionPane.QUESTION_MESSAGE, null, thinOutOptions, thinOutOptions[0]);
                // Index 2 is the Cancel button and CLOSED_OPTION means the dialog was closed; both
                // abort the import.
                if (thinsel == 2 || thinsel == JOptionPane.CLOSED_OPTION) {
                    throw new IOException("User cancel the import procession.");
                }

                npoints = 250000;
                if (memlen==1000000) {
                    thinout = 4;	//1M/ch ? 1/4 thin out
                }
                else if (memlen==2000000) {
                    thinout = 8;	//2M/ch ? 1/8 thin out
                }
            }
            else {
                // 4000-point records are read without reduction.
                npoints = memlen;
            }

            WaveformEdit we = new WaveformEdit(0);

            // If the file has more sample lines than npoints allows, the array index overflows and
            // the import fails through the outer catch.
            float[] yy = new float[npoints];
            int i = 0;      //Y座標データ配列のインデックス
            // groupcnt counts the samples in the current group, fifo is 1 while the group tracks
            // its maximum and 0 while it tracks its minimum, markmax is the largest stored point,
            // and markval is the running group value.
            int groupcnt = 0;
            int fifo = 1;
            float markmax = Float.NEGATIVE_INFINITY;
            float markval = Float.NEGATIVE_INFINITY;
            float tmpval = 0f;

            for (;;) {
                line = r.readLine();
                lineCount++;
                if (line==null) {
                    // A partly filled group at end of input is still stored as one point; for
                    // example, 999998 samples at factor 4 give 249999 full groups plus this
                    // remainder, which makes 250000 points.
                    if (groupcnt!=0 && thinout>1) {
                        //残余のデータを追加する
                        markval = (mode.equals("fast")) ? markval : markval;
                        yy[i++] = markval;
                        if (yy[i-1]>markmax) {
                            markmax = yy[i-1];
                        }
                    }
                    break;
                }

                // Fast mode parses the field before the first comma. Detail mode parses from after
                // that comma up to, but not including, the last character, so "1,0.25," yields
                // 0.25.
                index = line.indexOf(",");
                if (thinout==1) {
                    yy[i++] = (mode.equals("fast")) ? Float.parseFloat(line.substring(0, index)) : Float.parseFloat(line.substring(index+1, line.length()-1));
                    if (yy[i-1]>markmax) {
                        markmax = yy[i-1];
                    }
                }
                else if (thinout==4) {
                    groupcnt++;
                    tmpval = (mode.equals("fast")) ? Float.parseFloat(line.substring(0, index)) : Float.parseFloat(line.substring(index+1, line.length()-1));
                    // Peak Detect (thinsel 0) keeps the group maximum when fifo is 1 and the group
                    // minimum when fifo is 0; Regular interval keeps the group's first sample.
                    if (thinsel==0) {
                        if (fifo==1) {
                            if (tmpval>markval) markval = tmpval;
                        }
                        else {
                            if (tmpval<markval) markval = tmpval;
                        }
                    }
                    else {
                        if (groupcnt==1) markval = tmpval;
                    }

                    // Example with peak detect: the groups [1,5,2,3] and [4,0,6,2] store 5 and
                    // then 0.
                    if (groupcnt==4) {
                        markval = (mode.equals("fast")) ? markval : markval;
                        yy[i++] = markval;
                        if (yy[i-1]>markmax) {
                            markmax = yy[i-1];
                        }
                        groupcnt = 0;
                        // Peak mode switches between maximum and minimum and resets markval to the
                        // matching infinity, so the next group's first sample always replaces it.
                        if (thinsel==0) {
                            if (fifo==0) {
                                fifo = 1;
                                markval = Float.NEGATIVE_INFINITY;
                            }
                            else {
                                fifo = 0;
                                markval = Float.POSITIVE_INFINITY;
                            }
                        }
                    }
                }
                else {  //thin out = 8
                    groupcnt++;
                    tmpval = (mode.equals("fast")) ? Float.parseFloat(line.substring(0, index)) : Float.parseFloat(line.substring(index+1, line.length()-1));
                    if (thinsel==0) {
                        if (fifo==1) {
                            if (tmpval>markval) markval = tmpval;
                        }
                        else {
                            if (tmpval<markval) markval = tmpval;
                        }
                    }
                    else {
                        if (groupcnt==1) markval = tmpval;
                    }
                    if (groupcnt==8) {
                        markval = (mode.equals("fast")) ? markval : markval;
                        yy[i++] = markval;
                        if (yy[i-1]>markmax) {
                            markmax = yy[i-1];
                        }
                        groupcnt = 0;
                        if (thinsel==0) {
                            if (fifo==0) {
                                fifo = 1;
                                markval = Float.NEGATIVE_INFINITY;
                            }
                            else {
                                fifo = 0;
                                markval = Float.POSITIVE_INFINITY;
                            }
                        }
                    }
                }
            }	// (CSVファイルからのデータ取得完) ------------------------------

            /**
             * 最大値で正規化する
             */
            // A positive factor, as rescale maps the samples to -1..1 afterwards: a record that
            // never rises above zero keeps its sign, and one whose largest sample is 0 stays finite.
            markmax = markmax == 0 ? 1 : 1 / Math.abs(markmax);
            // fifo is reused as the loop index, and only the i filled entries are scaled; a
            // largest value of 4 gives a factor of 0.25, so a sample of 2 becomes 0.5.
            for (fifo=0; fifo<i; fifo++) {
                yy[fifo] *= markmax;
            }

            // Trims the array to the number of points actually read, which is smaller than npoints
            // when the file is short.
            float[] yy0 = new float[i];
            System.arraycopy(yy, 0, yy0, 0, i);
            SegmentPoint s = new SegmentPoint(yy0);
            // The edit's length is the trimmed count i, while the result reports npoints for both
            // lengths.
            we.setLength(i);
            we.add(s);
            we.setChanged(false);

            int newNum = npoints;
            result.setOriginalLength(npoints);
            result.setNewLength(newNum);
            result.setWaveformEdit(we);
            return;
            // 正常終了処理　ここまで---------------//
        }
        catch (Throwable e) {
            // Every failure, including runtime exceptions and the IOExceptions thrown above, is
            // rethrown with the line count and the last line read, which is null at end of input.
            e.printStackTrace();
            throw new IOException("Line "+lineCount+": "+line, e);
        }
    }
}
