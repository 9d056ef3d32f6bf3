/*
 * A Swing panel that draws 16 bit lanes of a sample buffer as square-wave traces under a
 * sample-index ruler with trigger-edge glyphs, and lets the mouse edit or select samples. The
 * caller sets the scale fields first: bitWidth is pixels per column, subBitWidth is samples per
 * column, and startIndex, scrollVisableAmount and PANEL_SIZE set the scroll and width.
 * paintComponent reads these fields on every repaint. A click flips or forces one sample according
 * to option. Press, drag and release draw a rubber-band rectangle, and release turns it into
 * sample and bit ranges that paintComponent highlights in blue.
 */
package zenverex.wavepatt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class PatternPanel extends JPanel implements MouseListener, MouseMotionListener {
    /**
     * Indexed [bit][sample]; each of the 16 lanes is as long as the constructor's point count.
     */
    boolean[][] bitData;
    int showPoint; 
    
    private int bitWidth, subBitWidth;
    /**
     * Traces start 50 px right and 80 px down; each lane is 10 px tall on a 20 px row pitch.
     */
    private final int startShiftX = 50, startShiftY = 80, bitHeight = 10;
    private final int OPTION_INVERSE = 0, OPTION_PULL_HIGH = 1, OPTION_PULL_LOW = 2, TRIGGER_RISING = 1, TRIGGER_FALLING = 0;
    private int option = OPTION_INVERSE, triggerMode = TRIGGER_FALLING;
    /**
     * startPointX and endPointX are panel x minus startShiftX; selectedSampleStart/End are bitData
     * sample indices (-1 means no selection), and selectedBitStart holds the lower bit number.
     */
    int startPointX = 0, startPointY = 0, endPointX = 0, endPointY = 0, selectedSampleStart = -1, selectedSampleEnd = -1,
            selectedBitStart = 0, selectedBitEnd = 0;
    /**
     * startPoint is fixed at press; lastPoint follows the drag so both handlers can draw the same
     * rectangle.
     */
    private Point lastPoint, startPoint;
    private Point currPoint = new Point(0, 0);
    private Rectangle tempRectangle;
    private boolean dragging = false;
    private Color[] bitColor = new Color[16];

    private boolean[] bitSelected = new boolean[16];
    private boolean[][] bitOperationArea;
    private boolean keyStatus = false, rectSelectedStatus = false;
    private boolean[] btnStatus = new boolean[16];
    private int currOperationX = 0;

    private JButton[] bitsSet;
    private int paintShift = 64;
    /**
     * startIndex counts displayed columns, not samples, when subBitWidth > 1; SAMPLE_MAX is the
     * array length, and pointsLength must not exceed it because painting indexes bitData up to
     * pointsLength-1.
     */
    public int startIndex = 0, scrollVisableAmount = 0, pointsLength = 0, SAMPLE_MAX = 0, PANEL_SIZE = 0;

    public PatternPanel(int points) {
        super();
        bitData = new boolean[16][points];
        SAMPLE_MAX = points;
        showPoint = points;
        pointsLength = points;
        addMouseListener(this);
        addMouseMotionListener(this);

        // Every lane defaults to black until setColor overrides it.
        for (int i = 0; i < 16; i++) {
            bitColor[i] = Color.black;
            btnStatus[i] = false;
        }
        //ini valiables
        for (int bit = 0; bit < 16; bit++) {
            for (int x = 0; x < currOperationX; x++) {
                bitOperationArea[bit][x] = false;
            }
        }
    }

    public void setColor(int bit, Color color) {
        bitColor[bit] = color;
    }

    public void setBitWidth(int w) {
        bitWidth = w;
        repaint();
    }

    public void setBtnStatus(int i, boolean s) {
        btnStatus[i] = s;
    }

    /**
     * Replaces the whole array, so marks made earlier through setSelectedArea are discarded.
     */
    public void setOpArea(int bit, int x) {
        bitOperationArea = new boolean[bit][x];
        currOperationX = x;
    }

    public void setSampleLength(int l) {
        pointsLength = l;
    }

    public void setBitSelected(int bit, boolean t) {
        bitSelected[bit] = t;
    }

    public void setSubBitWidth(int w) {
        subBitWidth = w;
    }

    public void setOption(int op) {
        option = op;
    }

    public void setTriggerMode(int tri) {
        triggerMode = tri;
    }

    /**
     * Does not repaint; callers that change data this way must call repaint themselves.
     */
    public void setBit(int b , int i, boolean data) {
        bitData[b][i] = data;
    }

    public void setCtrlKeyStatus(boolean s) {
        keyStatus = s;
    }

    public void setRectStatus(boolean s) {
        rectSelectedStatus = s;
    }

    public void setSelectedArea(int bit, int x, boolean s) {
        bitOperationArea[bit][x] = s;
    }

    public boolean getBitSelected(int bit) {
        return bitSelected[bit];
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public int getBitWidth() {
        return bitWidth;
    }

    public int getSubBitWidth() {
        return subBitWidth;
    }

    public boolean getBit(int b, int i) {
        return bitData[b][i];
    }

    public boolean getKeyStatus() {
        return keyStatus;
    }

    public boolean getBtnStatus(int index) {
        return btnStatus[index];
    }

    public boolean getRectStatus() {
        return rectSelectedStatus;
    }

    public boolean[][] getOpArea() {
        return bitOperationArea;
    }

    /**
     * Returns the init field declared beside the mouse handlers, which starts true.
     */
    public boolean isAreaInit() {
        return init;
    }

    public synchronized void paintComponent(Graphics g) {
        int x, sample, sample1, sample2, bit;
        boolean flag;            //bit status
        // mousePressed made the panel non-opaque, so super.paintComponent does not fill the
        // background over this rectangle.
        if (dragging) {
            dragging = false;

            //画出上次拖动时的矩形
            g.drawRect(Math.min(startPoint.x, lastPoint.x),
                    Math.min(startPoint.y, lastPoint.y),
                    Math.abs(startPoint.x - lastPoint.x),
                    Math.abs(startPoint.y - lastPoint.y));
        }

        super.paintComponent(g);
        // periodNum must be nonzero or the modulo tests below throw, so PANEL_SIZE must be at
        // least 10*bitWidth; for example, 800/8/10 gives a ruler label every 10 columns.
        int visableCount=scrollVisableAmount / bitWidth;
        int periodNum=PANEL_SIZE/bitWidth/10;

        //draw trigger status
        g.drawString("edge ", 5, startShiftY -7);
        g.drawLine(38,startShiftY-20, 38, startShiftY-10);  
        if(triggerMode==TRIGGER_RISING){
             g.drawString("^", 36, startShiftY -15);
        }else{
             g.drawString("v", 36, startShiftY -7);
        }

        //draw milisecond
        for (x=0, sample = startIndex; x < visableCount&&x<pointsLength&&(sample*subBitWidth)<pointsLength; x++, sample++) {
            if(x%periodNum==0){
                g.drawString(" "+sample*subBitWidth, x * bitWidth + startShiftX - 7, startShiftY - 40);
            }

            int lineY = startShiftY - 20;
            int lineY2 = lineY + 10;
            int lineX1=startShiftX+ x*bitWidth;
            int lineX2=startShiftX+ x*bitWidth+bitWidth;
            //超出Panel右边界
            if(lineX1>PANEL_SIZE){
                break;
            }

            // Each column draws one edge glyph: rising is low for half the width, a vertical step,
            // then high; falling is the mirror image.
            g.drawLine(lineX1, triggerMode==TRIGGER_RISING?lineY2:lineY, lineX1+bitWidth/2, triggerMode==TRIGGER_RISING?lineY2:lineY);
            g.drawLine(lineX1+bitWidth/2, lineY,lineX1+bitWidth/2, lineY2);
            g.drawLine(lineX1+bitWidth/2, triggerMode==TRIGGER_RISING?lineY:lineY2, lineX2,triggerMode==TRIGGER_RISING? lineY:lineY2);
        }

        //draw bit status
        if (startIndex >= pointsLength) {
            return;
        }

        // Bit 15 is drawn at the top (y 80) and bit 0 at the bottom (y 380), at 20 px per row.
        for (bit = 15; bit >= 0; bit--) {
            // Seeding flag with the first visible sample, together with the sample1!=startIndex
            // test, keeps the first column from drawing an edge.
            flag = bitData[bit][startIndex];
            g.setColor(bitColor[bit]);
            g.drawString("bit" + bit + "--", 5, (15 - bit) * 20 + startShiftY + 14);

            int lineY = (15 - bit) * 20 + startShiftY;
            int lineY2 = (15 - bit) * 20 + startShiftY + bitHeight;

            if (subBitWidth == 1) { //normal mode: one sample per bitWidth
                for (x=0, sample1=startIndex; x<visableCount&&x < PANEL_SIZE&&sample1 < pointsLength;x++,sample1++) {
                    // A column turns blue only when both its bit and its sample fall inside the
                    // dragged selection.
                    if (bit >= selectedBitStart && bit <= selectedBitEnd) {
                        if (sample1 >= selectedSampleStart && sample1 <= selectedSampleEnd) {  //select samples
                            g.setColor(Color.blue); //bit line color
                        } else {
                            g.setColor(bitColor[bit]);  //bit line color
                        }
                    } else {
                        g.setColor(bitColor[bit]);  //bit line color
                    }

                    int lineX1=startShiftX + x*bitWidth;
                    int lineX2=startShiftX + x*bitWidth+bitWidth;  
                    //超出Panel右边界
                    if(lineX1>PANEL_SIZE){
                        continue;
                    }

                    if (bitData[bit][sample1] != flag&&sample1!=startIndex) {   //bit状态相异,画|
                        g.drawLine(lineX1, lineY, lineX1, lineY2);
                    }
                    
                    //画线段
                    g.drawLine(lineX1, bitData[bit][sample1] ? lineY : lineY2, lineX2,
                               bitData[bit][sample1] ? lineY : lineY2);    
                              
                    //画虚线
                    if(x%periodNum==0){
                            g.setColor(Color.red);
                            for(int y=0;y<20;y+=3){
                                g.drawString(".", lineX1, y+lineY);
                            }
                            g.setColor(bitColor[bit]);
                    }

                    flag = bitData[bit][sample1]; 
                }
            } else {                                                                    //subBitWidth>1: 每个像素对应subBitWidth个采样
                boolean bitStatus = false,tmp=false;
                // _equal marks a pixel that contains a transition, and it is drawn as a
                // full-height vertical line.
                byte _equal=2,_high=1,_low=0;
                byte currStatus=0,preStatus=0;
                boolean rsi=false;
                
                for(x=0,sample1=startIndex;(sample1*subBitWidth)<pointsLength;x++,sample1++){
                    
                    g.setColor(bitColor[bit]); //bit line color
                    //select area
                    if (bit >= selectedBitStart && bit <= selectedBitEnd) {
                        // Converts sample bounds to columns; with subBitWidth 4, startIndex 10 and
                        // selectedSampleStart 52, (52-40)/4 = 3, so highlighting starts at column
                        // 3.
                        if(x>=(selectedSampleStart-startIndex*subBitWidth)/subBitWidth&&x<=(selectedSampleEnd-startIndex*subBitWidth)/subBitWidth){
                            g.setColor(Color.blue);
                        }
                    }
                    
                    rsi=false;
                    //暂时预判该bit上隐藏的细节
                    if(sample1*subBitWidth<pointsLength){
                        bitStatus=bitData[bit][sample1*subBitWidth];   //要显示的bit的数组下标: sample*subBitWidth
                        tmp=bitStatus;
                        if(x==0){
                            preStatus=bitStatus?_high:_low;
                        }
                        // The scan stops at the first sample that differs from the column's first
                        // sample, and it stays below SAMPLE_MAX so the last partial column does
                        // not run past the array.
                        for(sample2=sample1*subBitWidth;sample2<(sample1+1)*subBitWidth&&sample2<SAMPLE_MAX;sample2++){
                            bitStatus=bitData[bit][sample2];
                            if(tmp!=bitStatus){
                                rsi=true;
                                break;
                            }
                        }
                    }
                    
                    int lineX1=startShiftX+x;
                    int lineX2=lineX1+1;
                    //超出Panel右边界
                    if(lineX1>PANEL_SIZE-20){
                        continue;
                    }
                    
                    if(rsi&&x!=0&&sample1!=startIndex){  //该像素内有跳变
                        currStatus=_equal;  
                        g.drawLine(lineX1, lineY, lineX1, lineY2);
                    }else if(bitStatus==true){      //状态为高电平
                        currStatus=_high;
                        //画线段
                        g.drawLine(lineX1, lineY, lineX2, lineY);
                        //判断是否绘制过渡线段
                        if(preStatus!=currStatus&&preStatus!=_equal){
                            g.drawLine(lineX1, lineY, lineX1, lineY2);
                        }
                    }else{ //状态为低电平
                        currStatus=_low;
                        g.drawLine(lineX1, lineY2,lineX2, lineY2);  //draw line
                        //判断是否绘制过渡线段
                        if(preStatus!=currStatus&&preStatus!=_equal){
                            g.drawLine(lineX1, lineY, lineX1, lineY2);
                        }
                    }
                    
                    preStatus=currStatus;
                    
                    //画虚线
                    if(sample1%periodNum==0){
                        g.setColor(Color.red);
                        for(int y=0;y<20;y+=3){
                            g.drawString(".", lineX1, y+lineY);
                        }
                        g.setColor(bitColor[bit]);
                    }
                }
            }
        }
    }

    /**
     * Any click clears the selection; only a plain left click, with modifiers exactly
     * BUTTON1_MASK, edits data.
     */
    public void mouseClicked(MouseEvent e) {
        int currBit;
        int idx;

        selectedSampleEnd = -1;
        selectedSampleStart = -1;

        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {    //mouse left button      
            // y 80–99 maps to bit 15, and y above 80 gives 16, which the range check rejects.
            currBit = 15 - (int) Math.floor((e.getPoint().y - startShiftY) / 20.0);    //if currBit=-1,then return
            // Pixel to sample: with bitWidth 8, subBitWidth 1 and x 74, (74-50)/8 = 3 plus
            // startIndex; with bitWidth 1, subBitWidth 4, startIndex 10 and x 70, 20*4 + 40 = 120.
            idx = (e.getX()-startShiftX) * subBitWidth / bitWidth + startIndex*subBitWidth;

            if (currBit < 0 || currBit > 15 || idx < 0 || idx >= pointsLength) {
                return;
            }

            switch (option) {
                case OPTION_INVERSE:
                    setBit(currBit,idx, !bitData[currBit][idx]);
                    break;
                case OPTION_PULL_HIGH:
                    setBit(currBit,idx, true);
                    break;
                case OPTION_PULL_LOW:
                    setBit(currBit, idx, false);
                    break;
            }
        }

        repaint();
    }

    /**
     * The panel stays non-opaque until a release that makes a valid selection sets it back.
     */
    public void mousePressed(MouseEvent e) {
        startPointX = e.getX()-startShiftX;
        startPointY = e.getY();

        setOpaque(false);
        // 记录鼠标按下时的位置
        lastPoint = startPoint = e.getPoint();
    }

    boolean init = true;

    public void mouseReleased(MouseEvent e) {
        dragging = false;
        
        endPointX = e.getX()-startShiftX;
        endPointY = e.getY();
        
        // Both x ends are clamped to [0, scrollVisableAmount-20], trace-relative.
        int ToRightOverRange = scrollVisableAmount-20;
        int leftPointIndex = endPointX>startPointX?startPointX:endPointX, rightPointIndex = endPointX>startPointX?endPointX:startPointX;
        int firstBit,lastBit;
        
        leftPointIndex=leftPointIndex>=ToRightOverRange?ToRightOverRange:leftPointIndex;
        leftPointIndex=leftPointIndex<=0?0:leftPointIndex;
        rightPointIndex=rightPointIndex>=ToRightOverRange?ToRightOverRange:rightPointIndex;
        rightPointIndex=rightPointIndex<=0?0:rightPointIndex;
        
        // Subtracting bitHeight and rounding the top up and the bottom down selects only lanes
        // whose trace lies in the box; a drag from y 95 to 145 gives firstBit 15-1 = 14 and
        // lastBit 15-2 = 13.
        if (endPointY > startPointY) {
            firstBit= 15-(int) (Math.ceil((startPointY - startShiftY-bitHeight) / 20.0));     
            lastBit = 15-(int) (Math.floor((endPointY - startShiftY-bitHeight) / 20.0));
        } else {
            firstBit= 15-(int) Math.ceil((endPointY - startShiftY-bitHeight) / 20.0);
            lastBit = 15-(int) Math.floor((startPointY - startShiftY-bitHeight) / 20.0);
        }
        
        //取消选择框
        if((firstBit>15&&lastBit>15)||(firstBit<0&&lastBit<0)||leftPointIndex==rightPointIndex){
            repaint();
            
            leftPointIndex = rightPointIndex = firstBit=lastBit=0;
            return ;
        }
        
        // Same pixel-to-sample mapping as mouseClicked, applied to each clamped end.
        selectedSampleStart=leftPointIndex*subBitWidth / bitWidth + startIndex*subBitWidth;
        selectedSampleEnd=rightPointIndex*subBitWidth / bitWidth + startIndex*subBitWidth;
        
        // Both bits are clamped to 0..15; lastBit is the smaller bit number, so it becomes
        // selectedBitStart.
        lastBit=lastBit>15?15:lastBit;
        firstBit = firstBit>15?15:firstBit;
        selectedBitStart=lastBit=lastBit<0?0:lastBit;
        selectedBitEnd=firstBit=firstBit<0?0:firstBit;
        
        repaint();
        setOpaque(true);
    }

    /**
     * repaint only queues a paint, so the rectangle is drawn now through getGraphics, and the
     * dragging flag makes paintComponent draw it again from startPoint and lastPoint.
     */
    public void mouseDragged(MouseEvent e) {

        Graphics g = getGraphics();
        dragging = true;

        // 记录当前鼠标位置
        lastPoint = e.getPoint();

        //重绘，便于显示当前绘制的矩形
        repaint();
        //绘制矩形
        g.drawRect(Math.min(startPoint.x, lastPoint.x),
                Math.min(startPoint.y, lastPoint.y),
                Math.abs(startPoint.x - lastPoint.x),
                Math.abs(startPoint.y - lastPoint.y)
        );
        // Graphics from getGraphics must be disposed here because no Swing paint cycle owns it.
        g.dispose();

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
