/*
 * FIR filtering and spectrum routines on double arrays, with complex data held in two-row arrays:
 * row 0 real, row 1 imaginary. sft and isft compute transforms directly in O(n²), while fft, ifft
 * and DoFFT need power-of-two lengths. Every forward transform uses the kernel e^(+ikθ), and only
 * isft and ifft divide by n. LPFFIRHamming builds a response that dsp applies in place and
 * filterGain converts to decibels.
 */
package zenverex.util;

/**
 * Digital signal processing utility
 */
public class DSPUtil
{
    public static void dsp(double[] signal, double[] impulseResponse, int phase)
    {
        // A null signal throws; an empty signal or a null or empty response leaves the signal
        // unchanged.
        if (signal == null)
            throw new NullPointerException();
        if ((signal.length == 0) || (impulseResponse==null) ||
            (impulseResponse.length == 0))
            return;

        int n = impulseResponse.length;
        // Ring buffer of the last n inputs; bufferStart is where the newest one goes. Unwritten
        // slots are zero, so samples before the start count as zero.
        double[] buffer = new double[n];
        int bufferStart = 0;
        
        for (int i = 0; i < signal.length; i++) {
            if (signal.length>5000 && i%1000==0)
                System.out.println( "[DSP] " + signal.length + "/" + n );
            buffer[bufferStart] = signal[i];
            // Writing to signal[i - phase] in place works because that index was already copied
            // into the buffer. phase must not be negative, or the write lands on unread samples
            // and past the array end.
            if (i>=phase) {
                double y = 0;
                for (int k = 0; k < n; k++)
                {
                    // Slot (bufferStart - k) mod n holds sample i - k, so y is the sum of h[k]·x[i
                    // - k]; storing it phase samples earlier cancels that much delay.
                    y += buffer[(bufferStart + n - k) % n] * impulseResponse[k];
                }
                signal[i - phase] = y;
            }
            bufferStart = (bufferStart + 1) % n;
        }

        // handle remaining samples
        for (int i=0; i<phase; i++) {
            // Zeros fed in past the end produce the last phase outputs: for length 10 and phase 3,
            // the main loop writes indexes 0 to 6 and this loop writes 7 to 9.
            buffer[bufferStart] = 0;
            // True only on the first pass when phase exceeds the signal length; the main loop
            // wrote nothing then, so the signal stays as it was.
            if (i+signal.length < phase) 
                break;
            
            double y = 0;
            for (int k = 0; k < n; k++) {
                y += buffer[(bufferStart + n - k) % n] * impulseResponse[k];
            }
            signal[i+signal.length-phase] = y;
            bufferStart = (bufferStart + 1) % n;
        }
    }
    /**
     * design FIR filter
     * @param fc cut-off frequency
     * @param M number of taps 
     * @return coeffs of FIR filter
     */
    public static double[] LPFFIRHamming(double fc, int M)
    {
        // An even tap count gains one so that there is a center tap; for example, 10 becomes 11.
        if (M % 2 == 0)
            M++;
        
        int N = M / 2;
        int N2 = N*2;
        double[] h = new double[M];// tap is odd
       
        // fc is in cycles per sample, so 0.5 is the Nyquist frequency; c0·c2 gives 2π·fc·(i - N).
        double c0 = fc * 2;
        double c1 = (Math.PI * 2) / N2;
       
        for (int i = 0; i < N; i++) 
        {
            double c2 = Math.PI * ( i - N);
            // Hamming window: 0.08 at both ends and 1 at the center tap.
            double hamming = 0.54 - 0.46 * Math.cos(c1 * i);
            
            // LPF hamming
            double d = Math.sin(c0 * c2)/c2 * hamming;

            // Mirroring the left half makes the filter symmetric, with linear phase and a delay of
            // N samples.
            h[N2 - i] = d;
            h[i] = d;
        }
        // The center is the limit of sin(c0·c2)/c2 as c2 goes to zero, which the loop formula
        // cannot compute; the window there is 1.
        h[N] = c0;
        
        double sum = 0;
        for (double d: h)
        {
            sum += d;
        }
        
        System.out.println("[LPF] fir sum = " + sum); 

        
        // Dividing by the sum gives unity gain at zero frequency. For M = 3 and fc = 0.25, h goes
        // from about [0.0255, 0.5, 0.0255], with sum 0.551, to about [0.046, 0.908, 0.046].
        for (int i=0; i<h.length; i++) {
            h[i] /= sum;
        }
 
        sum = 0;
        for (double d: h)
        {
            sum += d;
        }
        
        System.out.println("[LPF] new fir sum = " + sum);
                        
        return h;
    }
    
    /**
     * get digital filter gain in dB (magnitude response)
     * @param impulseResponse 
     * @return gain(dB)
     */
    public static double[] filterGain(double[] impulseResponse, int freqPoints)
    {
        double[] gain = new double[freqPoints+1];
        // Frequencies run from 0 to π in freqPoints steps with both ends included, giving
        // freqPoints + 1 values.
        double t = Math.PI / freqPoints;
        int numTaps = impulseResponse.length;
        
        for (int i=0; i<=freqPoints; i++) 
        {  // only do half range (positive freq)
            double theta = i * t;
            double sac = 0.0, sas = 0.0;
            for(int k = 0; k<numTaps; k++) 
            {              
                double c = Math.cos(k * theta);
                double s = Math.sin(k * theta);
                sac += c * impulseResponse[k];
                sas += s * impulseResponse[k];
            }
            // 10·log10 of the squared magnitude equals 20·log10 of the magnitude. A zero response
            // gives negative infinity, and a normalized low-pass filter gives 0 dB at index 0.
            gain[i] = 10 * Math.log10(sac * sac + sas * sas);  
        }
        return gain;
    }
    
    /**
     * convert FFT double[2][].
     * @param complexFreq
     * @return magnitude response in dB
     */
    public static double[] filterGain(double[][] complexFreq)
    {
        return filterGain(complexFreq,-200);
    }
    
    /**
     * convert FFT double[2][].
     * @param complexFreq
     * @return magnitude response in dB
     */
    public static double[] filterGain(double[][] complexFreq, double minValue)
    {
        double[] gain = new double[complexFreq[0].length];
        for (int i=0; i<gain.length; i++) {
            double real = complexFreq[0][i];
            double imag = complexFreq[1][i];
            
            double value = 10 * Math.log10(real*real + imag*imag);
            // Values below minValue are clamped, including the negative infinity of a zero bin; a
            // bin of 0 + 0i gives -200 with the default.
            gain[i] = (value < minValue) ? minValue : value;
            
        }
        return gain;
    }
    
    /**
     * interpolation with wide range
     */
    public static double[] interpolate(double[] data, int newLength)
    {
        int oldLength = data.length;
        double[] newpp = new double[newLength];
        double step = (double)oldLength/newLength;
        
        double x = 0;
        for (int i=0; i<newLength; i++) {
            int l = (int)Math.floor(x);
            
            // Keeping l + 1 in range makes positions past the last input extrapolate along the
            // final segment. Resampling 4 inputs to 8 outputs, x = 3.5 gives data[2] +
            // 1.5·(data[3] - data[2]). At least two inputs are needed.
            if (l+1 >= oldLength) l=oldLength-2; // last sample enforce
            
            double delta = data[l+1]-data[l]; 
            
            
            newpp[i] = delta*(x-l)+data[l];
            
            x += step;
        }
        
        return newpp;
    }
    
    public static double[][] sft(double[] x)
    {
        return sft(x,x.length);
    }
    
    public static double[][] sft(double[] x, int n)
    {
        // n is at least the input length. A larger n zero-pads, since the inner loop only covers
        // x, and gives a finer frequency grid.
        if (n < x.length)
            n = x.length;
        double[][] complex = new double[2][n];
        
        double PI2 = 2 * Math.PI;
        double t = PI2 / n;
        
        for (int i=0; i<n; i++) 
        {
            if (n > 5000 && i % 1000 == 0) {
                System.out.println("[SFT] " + i + "/" + n);
            }            

            double theta = i*t;
            double sac = 0.0, sas = 0.0;
            for(int k = 0; k<x.length; k++) 
            {              
                double c = Math.cos(k * theta);
                double s = Math.sin(k * theta);
                
                sac += c * x[k];
                sas += s * x[k];
            }
            complex[0][i] = sac;
            complex[1][i] = sas;
        }
        return complex;
        
    }
    
    public static double[][] isft(double[][] complex)
    {
        int n = complex[0].length;
        double[][] result = new double[2][n];
        
        double PI2 = 2 * Math.PI;
        double t = PI2 / n;
        
        for (int i=0; i<n; i++) 
        {
            if (n > 5000 && i % 1000 == 0) {
                System.out.println("[ISFT] " + i + "/" + n);
            }
            
            double theta = i*t;
            
            double sac = 0.0, sas = 0.0;
            
            for(int k = 0; k<n; k++) 
            {              
                double c = Math.cos(k * theta);
                double s = Math.sin(k * theta);
                
                // the inverse of sft's e^(+ikθ) is e^(-ikθ)
                sac += c * complex[0][k] + s*complex[1][k];
                sas += c * complex[1][k] - s*complex[0][k];
            }
            // Dividing by n makes isft(sft(x)) return x in row 0, with row 1 near zero.
            result[0][i] = sac/n;
            result[1][i] = sas/n;
        }
        
        return result;
    }
    
    public static double[][] fft(double[] series, boolean zeroPadding)
    {
        int n = series.length;
        int ii=1;
        // Rounds the length up to a power of two; for example, 1000 becomes 1024.
        for (; ii < n; ii*=2);
        
        return fft(series, ii, zeroPadding);        
    }
        
    public static double[][] fft(double[] series, int length, boolean zeroPadding)
    {
        int ii = 1;
        for (; ii < length; ii*=2);
        
        if (ii > length)
            throw new IllegalArgumentException("series length must be power of 2, "+length);
            
        double[][] complexSeries = new double[2][length];
        // Copying into a zeroed array pads with zeros; series must not be longer than length.
        System.arraycopy(series, 0, complexSeries[0], 0, series.length);
        return fft(complexSeries, 1);
    
    }
    
    public static double[][] ifft(double[][] series)
    {
        double[][] result = fft(series, -1);
        double n = result[0].length;
        for(int i = 0; i<n; i++) {
            result[0][i] /= n;
            result[1][i] /= n;
        }            
            
        return result;
    }
    
    public static double[][] fft(double[][] series, int direction) 
    {
        // series[][] : [0] - array of real parts
        //             [1] - array of imagenary parts
        // direction :  1 => forward transform
        //             -1 => reverse transform (unscaled)

        // this computes a complex-to-complex FFT of 2^m points
        // on a copy of the series

        int n = series[0].length;
        int nu=0;
        double x[][] = new double[2][n];
        
        System.arraycopy(series[0], 0, x[0], 0, n);
        System.arraycopy(series[1], 0, x[1], 0, n);
        
        int ii=1;
        while(ii < n) {
            ii*=2;
            nu++;
        }
        
        if (ii > n)
            throw new IllegalArgumentException("series length must be power of 2, "+n);
        
        int n2 = n*2;

        int j = 0;

        /* Compute the FFT */
        for (int k=1; k<=nu; k++) 
        {
            n2 /= 2;
            
            // Each stage pairs elements n1 = n2/2 apart within blocks of n2. x1 + i·x2 is
            // e^(i·direction·π/n1), and u1 + i·u2 starts at 1 and is rotated once per j to give
            // the twiddle for offset j - 1.
            int n1 = n2/2;
            double u1 = 1.0; double u2 = 0.0;
            double x1 = Math.cos(Math.PI/n1);
            double x2 = direction*Math.sin(Math.PI/n1);
            
            for (j=1; j<=n1; j++) {
                // Indexes are 1-based, hence the -1. Each butterfly puts a + b on top and (a -
                // b)·u below, so the outputs end in bit-reversed order.
                for(int i=j; i<=n; i+=n2) {
                    int i3=i+n1;
                    double t1=x[0][i-1]+x[0][i3-1];
                    double t2=x[1][i-1]+x[1][i3-1];
                    double z1=x[0][i-1]-x[0][i3-1];
                    double z2=x[1][i-1]-x[1][i3-1];
                    
                    x[0][i3-1]=z1*u1-z2*u2;
                    x[1][i3-1]=z1*u2+z2*u1;
                    x[0][i-1]=t1;
                    x[1][i-1]=t2;
                }
                double z = u1*x1-u2*x2;
                u2 = u1*x2+u2*x1;
                u1 = z;
            } 
        }

        /* Scramble FFT outputs */
        int nv2 = n / 2;
        int nm1 = n - 1;
        j = 1;
        // j is the bit-reversed partner of i, 1-based; swapping only when i < j moves each pair
        // once. For n = 8, i = 2 swaps with j = 5, which is 0-based 001 with 100.
        for (int i=1; i<=nm1; i++) 
        {
            if (i < j) 
            {
                double t1 = x[0][j-1];
                double t2 = x[1][j-1];
                
                x[0][j-1] = x[0][i-1];
                x[1][j-1] = x[1][i-1];
                x[0][i-1] = t1;
                x[1][i-1] = t2;
            }
            int k=nv2; 
            // Adds one to j counting from its top bit: set high bits are cleared as the carry
            // moves down.
            while (k<j) 
            {
                j=j-k;   
                k/=2;          
            }
            j+=k;
        }

        return x;        
    }
    /**
     * This Method Performs A Fast Fourier Transform
     *
     * @param InputReal Contains The Real Part Of The Number.
     * @param InputImag Contains The Imaginary Part Of The Number.
     * @param OutputReal This Will Contain The Real Part In The FFT Output.
     * @param OutputImag This Will Contain The Imaginary Part In The FFT Output.
     * @param direction 1 or -1
     *
     */
    public static final void DoFFT(double[] InputReal, double[] InputImag,
                                   double[] OutputReal, double[] OutputImag,
                                   int direction)
    {
        int length = InputReal.length;
        // Check to see that the length of the input is a power of 2
        if ((length < 1) | ((length & (length-1)) != 0))
            throw new IllegalArgumentException("Length of input ("+length+") is not a power of 2.");
        if (!((direction == 1) | (direction == -1)))
        {
            throw new IllegalArgumentException("Bad direction specified.  Should be 1 or -1.");
        }

        if (OutputReal.length < InputReal.length)
        {
            throw new IllegalArgumentException("Output length ("+OutputReal.length+") < Input length ("+InputReal.length+")");
        }

        int n = length;
        int bits, i, j, k, n1;
        double wpr, wpi, wr, wi, theta;
        double wtemp, tempr, tempi;
        
        bits = 0;
        // Counts the bits of length, so bits minus one is log2 of length; 8 (1000 in binary) gives
        // 4, then 3.
        while (n > 0)
        {
            // Caps bits at 31, the most an int length can have.
            if (bits>=31)
                break;
            n = n>>1;
            bits++;
        }
                                                
        bits--;
        
        // bit-reversed copy of the input
        for (i = 0; i < length; i++) 
        {
            j = 0;
            n = i;
            for (k = 0; k < bits; k++) 
            {
                // Reverses the low bits of i: with 8 points, 1 goes to 4 and 6 goes to 3, so the
                // passes below can combine in place.
                j = (j << 1) | (n & 1);
                n >>= 1;
            }
            OutputReal[j] = InputReal[i];
            OutputImag[j] = InputImag[i];
        }


        // Indexes run on a doubled scale, stepping by 2 and halved on access, so n is twice the
        // length.
        n = length * 2;
        for (int mmax = 2; mmax < n; mmax = n1) 
        {
            n1 = mmax * 2;
            theta = direction * 2 * Math.PI/mmax;  
            wtemp = Math.sin(0.5 * theta);
            // wpr = cos θ - 1 and wpi = sin θ, so each update below multiplies w by e^(iθ) without
            // new cos and sin calls.
            wpr = -2.0 * wtemp * wtemp;
            wpi = Math.sin(theta);
            wr = 1.0;
            wi = 0.0;
            for (int m = 0; m < mmax; m+=2) 
            {
                for (i = m; i < n; i+=n1) 
                {
                    j = i + mmax;
                    tempr = wr * OutputReal[j/2] - wi * OutputImag[j/2];
                    tempi = wr * OutputImag[j/2] + wi * OutputReal[j/2];
                    OutputReal[j/2] = OutputReal[i/2] - tempr;
                    OutputImag[j/2] = OutputImag[i/2] - tempi;
                    OutputReal[i/2] += tempr;
                    OutputImag[i/2] += tempi;
                }
                wtemp = wr;
                wr += wr * wpr - wi * wpi;
                wi += wi * wpr + wtemp * wpi;
            }
        }
    } 
    
    public static final void NormalFFT(double[] sample, double[] magnitude, double[] phaseAngle) 
    {
        double[] sampleImag = new double[sample.length];
        double[] outputReal = new double[sample.length];
        double[] outputImag = new double[sample.length];

        DoFFT(sample, sampleImag, outputReal, outputImag, 1); 

        int len = magnitude.length;
        // Only bins below Nyquist are filled, at most sample.length/2 of them. With 1024 samples
        // and a 1000-entry array, entries from 512 on stay untouched. Magnitudes are unscaled, so
        // an all-ones input gives 1024 at bin 0.
        if (magnitude.length > sample.length/2) 
        {
            len = sample.length/2;
        } 

        for (int i = 0; i < len; i++) 
        {
            magnitude[i] = Math.sqrt(outputReal[i] * outputReal[i] + outputImag[i] * outputImag[i]);
            // phaseAngle may be null; otherwise it needs as many entries as there are bins filled.
            if (phaseAngle != null) 
                phaseAngle[i] = Math.atan2(outputImag[i], outputReal[i]);
        }
    }    
        
    public static final void NormalFFT(double[] sample, double[] magnitude) 
    {
        NormalFFT(sample, magnitude, null);
    }
}
