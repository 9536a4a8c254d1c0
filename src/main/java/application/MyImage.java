/*
 * Builds new images from a JavaFX Image pixel by pixel: three grayscale conversions,
 * black-and-white thresholding with a given or automatically chosen level, random salt-and-pepper
 * noise, and two 3x3 neighbourhood filters. Every method reads the source through its PixelReader
 * and writes a fresh WritableImage of the same truncated size, leaving the input untouched. The
 * one-argument binaryImage builds a brightness histogram, picks a level, and hands it to the
 * two-argument overload; both neighbourhood filters start from that automatic binarisation. Every
 * output pixel is written opaque, and the class keeps no state.
 */
package application;

import java.util.Random;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public class MyImage {
	
	/**
	 * k is on the 0..255 scale while luminance is 0..1, hence k/255; with k=128 a pixel of
	 * luminance 0.6 exceeds 0.502 and turns white, and a pixel exactly at the threshold goes black
	 * because the test is strict.
	 */
	public static Image binaryImage(Image img,float k) {
		PixelReader pR = img.getPixelReader();
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		Color buf;
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				buf = pR.getColor(x,y);
				if((0.2125 * buf.getRed() + 0.7154 * buf.getGreen() + 0.0721 * buf.getBlue())>(k/255)) {
					buf = Color.WHITE;
				} else {
					buf = Color.BLACK;
				}
				PW.setColor(x, y, buf);
			}
		}
		return iW;
	}
	
	public static Image grayscaleImageMax(Image img) {
		PixelReader pR = img.getPixelReader();
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		Color buf;
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				buf = pR.getColor(x,y);
				// The gray level is the largest of the three channels, so pure red (1,0,0) becomes
				// white.
				double m = (buf.getRed() > buf.getGreen())?buf.getRed():buf.getGreen();
				m = (m > buf.getBlue())?m:buf.getBlue();
				buf = new Color(m,m,m,1);
				PW.setColor(x, y, buf);
			}
		}
		return iW;
	}
	
	public static Image grayscaleImageOther(Image img) {
		PixelReader pR = img.getPixelReader();
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		Color buf;
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				buf = pR.getColor(x,y);
				double R = buf.getRed();
				double G = buf.getGreen();
				double B = buf.getBlue();
				// Averages the brightest and darkest channels, then raises the result to green if
				// green is higher; R=0.8, G=0.2, B=0.4 gives (0.8+0.2)/2=0.5, which is kept over
				// G=0.2.
				double m = (Math.max(Math.max(R, B),G) + Math.min(Math.min(R, B),G))/2;
				m = (m > G)?m:G;
				
				buf = new Color(m,m,m,1);
				PW.setColor(x, y, buf);
			}
		}
		return iW;
	}
	
	public static Image grayScaleRGBCoff(Image img) {
		PixelReader pR = img.getPixelReader();
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		Color buf;
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				buf = pR.getColor(x,y);
				// Uses the same weights as the thresholding methods, so this grayscale and the
				// binarisation agree on brightness.
				double m = (0.2125 * buf.getRed() + 0.7154 * buf.getGreen() + 0.0721 * buf.getBlue());
				buf = new Color(m,m,m,1);
				PW.setColor(x, y, buf);
			}
		}
		return iW;
	}
	
	public static Image NoizeImage(Image img) {
		PixelReader pR = img.getPixelReader();
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		Color buf;
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				buf = pR.getColor(x,y);
				double R = buf.getRed();
				double G = buf.getGreen();
				double B = buf.getBlue();
				// A new Random is made for each pixel; the remainder can be negative, spanning
				// -14999..14999, and only values strictly between 0 and 2500 give black and
				// strictly between 2500 and 5000 give white, while the rest keep the colour with
				// alpha forced to 1.
				int ra = new Random().nextInt()%15000;

				if(ra > 0 && ra < 2500) {
					buf = Color.BLACK;
				} else if(ra > 2500 && ra < 5000) {
					buf = Color.WHITE;
				} else {
					buf = new Color(R,G,B,1);
				}
				PW.setColor(x, y, buf);
			}
		}
		return iW;
	}
	
	public static Image philterImageLogical(Image img) {
		Color[][] bufI = new Color[3][3];
		for(int y =0;y<bufI.length;y++) {
			for(int x=0;x<bufI[y].length;x++) {
				bufI[y][x] = new Color(0,0,0,0);
			}
		}
		// The one-argument overload, so the threshold comes from the histogram method below.
		Image img2 = binaryImage(img);
		PixelReader pR = img2.getPixelReader();
		WritableImage iW = new WritableImage((int)img2.getWidth(),(int)img2.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		float y1;
		for(int y=0 ;y< img2.getHeight();y++) {
			for(int x=0 ;x< img2.getWidth();x++) {
				y1=0;
				// The 3x3 window is read only away from the edges; every other pixel is painted
				// white in the else branch.
				if(y!=0 && x!=0 && !(y>=img2.getHeight()-2)  && !(x>=img2.getWidth()-2) ) {
					bufI[1][1] = pR.getColor(x,y);
					bufI[0][0] = pR.getColor(x-1,y-1);
					bufI[0][1] = pR.getColor(x,y-1);
					bufI[0][2] = pR.getColor(x+1,y-1);
					bufI[1][0] = pR.getColor(x-1,y);
					bufI[1][2] = pR.getColor(x+1,y);
					bufI[2][0] = pR.getColor(x-1,y+1);
					bufI[2][1] = pR.getColor(x,y+1);
					bufI[2][2] = pR.getColor(x+1,y+1);
					
					// products of opposite neighbours of the binary image
					y1 = Math.abs((int)bufI[0][1].getBlue()*(int)bufI[2][1].getBlue() + (int)bufI[1][0].getBlue()*(int)bufI[1][2].getBlue() + (int)bufI[0][0].getBlue()*(int)bufI[2][2].getBlue() + (int)bufI[0][2].getBlue()*(int)bufI[2][0].getBlue());
					// On a binary image each blue value cast to int is 0 or 1, so a product is 1
					// only when both opposite neighbours are white; the sum counts such pairs
					// (0..4) and is clamped to 1, giving white when any opposite pair is white and
					// black otherwise.
					if(y1>1) {
						y1 = 1;
					}
					
					PW.setColor(x, y, new Color(y1,
							y1,
							y1,
							1));
				} else {
					PW.setColor(x, y, Color.WHITE);
				}
			}
		}
		return iW;
	}
	
	public static Image counterImageSabel(Image img) {		
		Color[][] bufI = new Color[3][3];
		for(int y =0;y<bufI.length;y++) {
			for(int x=0;x<bufI[y].length;x++) {
				bufI[y][x] = new Color(0,0,0,0);
			}
		}
		Image img2 = binaryImage(img);
		PixelReader pR = img2.getPixelReader();
		WritableImage iW = new WritableImage((int)img2.getWidth(),(int)img2.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		float x1,y1;
		for(int y=0 ;y< img2.getHeight();y++) {
			for(int x=0 ;x< img2.getWidth();x++) {
				x1 =0;y1=0;
				if(y!=0 && x!=0 && !(y>=img2.getHeight()-2)  && !(x>=img2.getWidth()-2) ) {
					bufI[1][1] = pR.getColor(x,y);
					bufI[0][0] = pR.getColor(x-1,y-1);
					bufI[0][1] = pR.getColor(x,y-1);
					bufI[0][2] = pR.getColor(x+1,y-1);
					bufI[1][0] = pR.getColor(x-1,y);
					bufI[1][2] = pR.getColor(x+1,y);
					bufI[2][0] = pR.getColor(x-1,y+1);
					bufI[2][1] = pR.getColor(x,y+1);
					bufI[2][2] = pR.getColor(x+1,y+1);
					
					// Sobel gradients in both directions
					x1 = (((int)bufI[2][0].getBlue()+2*((int)bufI[2][1].getBlue())+(int)bufI[2][2].getBlue())-
					((int)bufI[0][0].getBlue()+2*((int)bufI[0][1].getBlue())+(int)bufI[0][2].getBlue()));
					// x1 compares the row below with the row above and y1 the right column with
					// the left, each weighted 1,2,1 on 0/1 values; a uniform window gives 0 and
					// stays black, while a left column black and right column white gives y1=4,
					// x1=0, magnitude 4, clamped to white.
					y1 = (((int)bufI[0][2].getBlue()+2*((int)bufI[1][2].getBlue())+(int)bufI[2][2].getBlue())-
							((int)bufI[0][0].getBlue()+2*((int)bufI[1][0].getBlue())+(int)bufI[2][0].getBlue()));
					y1 = (float)Math.sqrt(x1*x1 + y1*y1);
					if(y1>1) {
						y1 = 1;
					}
					
					PW.setColor(x, y, new Color(y1,
							y1,
							y1,
							1));
				} else {
					PW.setColor(x, y, Color.WHITE);
				}
			}
		}
		return iW;
	}
	
	public static int[] getHist (Image img) {
		int[] out = new int[256];
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				// Fetches the PixelReader again for every pixel rather than once before the loops.
				Color buf = img.getPixelReader().getColor(x,y);
				// The weights sum to 1.0, so level stays within 0..255 and fits the 256 bins.
				int level = (int)( (0.2125 * buf.getRed()*255 + 0.7154 * buf.getGreen()*255 + 0.0721 * buf.getBlue()*255) );
				out[level]++;
			}
		}
		return out;
	}
	
	// threshold chosen by maximising the between-class variance of the brightness histogram
	public static Image binaryImage (Image img) {
		PixelReader pR = img.getPixelReader();
		int[][] bufR = new int[(int)img.getHeight()][(int)img.getWidth()];
		WritableImage iW = new WritableImage((int)img.getWidth(),(int)img.getHeight());
		PixelWriter PW = iW.getPixelWriter();
		int minLevel = 10000,maxLevel =0 ;
		
		for(int y=0 ;y< img.getHeight();y++) {
			for(int x=0 ;x< img.getWidth();x++) {
				Color buf = pR.getColor(x,y);
				int m = ((int)(0.2125 * buf.getRed()*255 + 0.7154 * buf.getGreen()*255 + 0.0721 * buf.getBlue()*255));
				// Levels are cached per pixel so the histogram pass below needs no second colour
				// read.
				bufR[y][x] = m;
				if(m < minLevel) minLevel = m;
				if(m > maxLevel) maxLevel = m;
			}
		}
		
		// Indexed by offset from the darkest level, so its length equals the occupied brightness
		// span.
		long[] g = new long[maxLevel-minLevel+1];
		for (int i=0;i<img.getHeight();i++) {
			for (int j=0;j<img.getWidth();j++) {
				int f = bufR[i][j]-minLevel;
				if(f<0) f=0;
				g[f]++;
			}
		}
		long Sum=0,Sum1=0,M1=0,M2=0;
		// With a single-level image maxLevel == minLevel, the candidate loop is skipped and the
		// threshold falls back to minLevel. Every pixel equals it, so the strict > in binaryImage
		// makes all of them black.
		for(int i=0;i<=maxLevel-minLevel;i++) {
			Sum += i*g[i];
			M1 += g[i];
		}
		float maxs=-1.0f;
		int threshold =0;
		// Candidate i splits levels into those at or below i and those above; M2 and Sum1 are the
		// running count and weighted sum of the lower class, M1 and Sum the totals. For an image
		// half at level 0 and half at 10, i=0 gives w1=0.5, d=-10, dispr=25; every later candidate
		// ties, and the strict > keeps i=0.
		for(int i=0;i<maxLevel-minLevel;i++) {
			Sum1 += i*g[i];
			M2 += g[i];
			
			float w1 = (float)M2/M1;
			// The top bin holds the brightest pixel and is no candidate, so M1 - M2 is at least 1.
			float d =  ((float)Sum1/M2) - ((float)(Sum-Sum1)/(M1-M2));
			float dispr = w1*(1-w1)*d*d;
			if(dispr > maxs) {
				maxs = dispr;
				threshold=i;
			}
		}
		
		
		// i is an offset from the darkest level; adding minLevel returns it to the 0..255 scale
		// that binaryImage(img, k) expects.
		threshold = threshold + minLevel;
		// Prints the chosen level to standard output.
		System.out.println(threshold);
		
		// The int threshold widens to float, selecting the two-argument overload.
		return binaryImage(img,threshold);
		
	}
	
	
}
