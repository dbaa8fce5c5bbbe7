/*
 * Abstract base for scanline rendering of triangles and quads into a shared pixel buffer and depth
 * buffer. setObject binds the object, the buffers and the lights, and initialize sizes the per-row
 * arrays from the static width and height, so it must run after those are set. Vertices are
 * ordered by screeny with sortVertices, then drawTriangle or setQuad hand each edge to the
 * subclass addEdge with a side flag. Texture list growth, 256 by 256 resampling and byte-wise text
 * reading support the subclasses.
 */
package com.pelnerel.jazz3d3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class Render{
   /**
    * Per-row arrays of length height, allocated in initialize.
    */
   int[] xminLine;
   int[] xmaxLine;
   float[] zminLine;
   float[] zmaxLine;
   protected int[] sbuff;
   protected float[] zbuff;
   Light[] lights;
   final static int MAX_Z=20000000;
   /**
    * Static, so every renderer shares one screen size and center.
    */
   protected static int width,height;
   static double focal=4;
   static int centerX, centerY;
   protected Object3d obj;
   protected Vertex v1,v2,v3,v4;
   protected boolean quad=false;
   boolean quadReady=false;
   int count=0;
   protected int ymin,ymax;
   static final int TOP=0,MIDDLE=1,BOTTOM=2;
   public static final int LINE=0;
   public static final int PARTICLE=1;
   public static final int IMAGE=2;
   public static final int NOSHADE=3;
   public static final int FLAT=4;
   public static final int GOURAUD=5;
   int shading=0;
   int fillMode=LINE;
   protected static boolean fog_on=false;
   protected static int fogr=0;
   protected static int fogg=0;
   protected static int fogb=0;
   protected static double hither=0;
   protected static double yon=65536;
   /**
    * Masks for the red, green and blue bytes of a packed int colour, bits 16-23, 8-15 and 0-7.
    */
   protected final static int rbit=0x0ff0000;
   protected final static int gbit=0x000ff00;
   protected final static int bbit=0x00000ff;
   int drawingMode=0;
   boolean swapped=false;
   boolean flipped=false;
   int[] textureIndex;
   Texture[] textures=new Texture[1];
   int textureCount=0;
   int[] texturePixels;
   int renderType;
   int transparency;

   public Render(){
      // All four fields start as the same Vertex instance until reassigned.
      v1=v2=v3=v4=new Vertex(0,0,0);
   }

   void setup(){
      initialize();
   }

   public final void setDrawingMode(int drawingMode){
      this.drawingMode=drawingMode;
   }

   public final int getDrawingMode(){
      return drawingMode;
   }

   final void initialize(){
      // Integer halves, so a width of 321 gives centerX 160.
      centerX=width/2;
      centerY=height/2;
      xminLine=new int[height];
      xmaxLine=new int[height];
      zminLine=new float[height];
      zmaxLine=new float[height];
   }

   protected abstract void draw_face(int index);
   public abstract Render cloneRenderer();

   final void skipFaces(){
      for(int i=0;i<obj.num_faces;i++){
      }
   }

   /**
    * With quad set, one bubble pass moves the largest screeny into v4, then three compares sort v1
    * to v3. For screeny 5, 3, 1: 3, 5, 1, then 3, 1, 5, then 1, 3, 5. Equal values are not
    * swapped.
    */
   final void sortVertices(boolean quad){
      Vertex vt;
      if(quad){
         if(v1.screeny>v2.screeny){
            vt=v1;v1=v2;v2=vt;
         }
         if(v2.screeny>v3.screeny){
            vt=v2;v2=v3;v3=vt;
         }
         if(v3.screeny>v4.screeny){
            vt=v3;v3=v4;v4=vt;
         }
      }
      if(v1.screeny>v2.screeny){
         vt=v1;v1=v2;v2=vt;
      }
      if(v2.screeny>v3.screeny){
         vt=v2;v2=v3;v3=vt;
      }
      if(v1.screeny>v2.screeny){
         vt=v1;v1=v2;v2=vt;
      }
   }

   void setObject(Object3d o, int sbuff[], float[] zbuff, Light[] l){
      // Returns early for the same object, so new buffers or lights passed with it are not stored.
      if(obj==o) return;
      obj=o;
      this.sbuff=sbuff;
      this.zbuff=zbuff;
      this.lights=l;
   }

   final boolean inBounds(int x,int y){
      if(x<0) return false;
      if(y<0) return false;
      // Width and height are themselves rejected, one past the last pixel index.
      if(x>=width) return false;
      if(y>=height) return false;
      return true;
   }

   // Chooses how the quad's edges are split between the two sides,
   // based on where v1-v3 falls relative to the edges meeting at v4.
   final void setQuad(Vertex v1,Vertex v2,Vertex v3, Vertex v4){
      float e1x,e1y;
      float e2x,e2y;
      float nx,ny;
      float a,b;

      e1x=this.v2.screenx-this.v4.screenx;
      e2x=this.v1.screenx-this.v4.screenx;
      e1y=this.v2.screeny-this.v4.screeny;
      e2y=this.v1.screeny-this.v4.screeny;
      // Float division by zero gives infinity or NaN rather than an exception; the range test
      // below then fails and the else branch is taken.
      float invDen=1/((this.v1.screeny-this.v3.screeny)*e1x-(this.v1.screenx-this.v3.screenx)*e1y);
      nx=(this.v1.screenx-this.v3.screenx)*e2y;
      nx-=(this.v1.screeny-this.v3.screeny)*e2x;
      ny=e1x*e2y;
      ny-=e1y*e2x;
      a=nx*invDen;
      b=ny*invDen;

      if(a>-1 && a<0 && b>0 && b<1){
         // In this branch the v1-v4 edge alone is on the true side; otherwise v1-v2 and v2-v4 both
         // are.
         addEdge(this.v1,this.v4,true);
         addEdge(this.v1,this.v2,false);
         addEdge(this.v2,this.v3,false);
         addEdge(this.v3,this.v4,false);
      }else{
         addEdge(this.v1,this.v2,true);
         addEdge(this.v2,this.v4,true);
         addEdge(this.v1,this.v3,false);
         addEdge(this.v3,this.v4,false);
      }
   }
   /**
    * Assumes sorted vertices: v1 to v3 then spans the full height, so it alone gets the true side
    * flag.
    */
   final void drawTriangle(Vertex v1,Vertex v2,Vertex v3){
      addEdge(v1,v3,true);
      addEdge(v1,v2,false);
      addEdge(v2,v3,false);
   }
   abstract void addEdge(Vertex v1,Vertex v2,boolean lr);

   /**
    * Passes the old count and returns the new one, so the first texture returns 1. The array
    * starts at length 1, so each later add grows it by one.
    */
   public int setVertexImage(Texture img){
      textures=addTexture(img,textures,textureCount++);
      return textureCount;
   }


   final Texture[] addTexture(Texture texture,Texture[] textures,int textureCount){
      int i=textureCount+1;
      Texture[] textureArray;
      if(i>textures.length){
         textureArray=new Texture[i];
         System.arraycopy(textures,0,textureArray,0,textures.length);
      }else
         textureArray=textures;
      textureArray[i-1]=texture;
      return textureArray;
   }

   void resample(Texture source,Texture target){
      int sw=source.getWidth();
      int sh=source.getHeight();
      // Target is always 256 by 256; with a 512-wide source du is 2, so every second column is
      // taken.
      int dw=256;
      int dh=256;
      target.pixels=new int[dw*dh];
      double i=(double)dw;
      double j=(double)dh;
      double u,du,dv;
      double oldv;
      du=sw/i;
      dv=sh/j;
      int rowstart=0;
      u=0;
      int index=0;
      for(int y=0;y<dh;y++){
         oldv=dv*(double)y;
         u=0;
         // The cast truncates oldv to a whole row before multiplying by the source width.
         rowstart=(int)oldv*sw;
         for(int x=0;x<dw;x++){
            target.pixels[x+index]=source.pixels[(int)u+rowstart];
            u+=du;
         }
         index+=dw;
      }
   }

   protected String getClassName(){
      return getClass().getName();
   }
   public abstract void write(FileOutputStream fos) throws IOException;
   public abstract void read(FileInputStream fis) throws IOException;
   /**
    * Reads byte by byte up to and including a newline, or to end of stream, which can give an
    * empty string. Bytes decode with the platform default charset.
    */
   protected String readString(FileInputStream fis) throws IOException{
      byte[] buffer=new byte[1024];
      int ch;
      int count=0;
      boolean loop=true;
      String s="";
      while(loop){
         ch=fis.read();
         if(ch==-1) break;
         if((char)ch=='\n') loop=false;
         buffer[count]=(byte)ch;
         count++;
         if(count==1024){
            s=s+new String(buffer);
            count=0;
         }
      }
      s=s+new String(buffer,0,count);
      return s;
   }
   /**
    * Same as readString but stops after a space, which stays in the result.
    */
   protected String readWord(FileInputStream fis) throws IOException{
      byte[] buffer=new byte[1024];
      int ch;
      int count=0;
      boolean loop=true;
      String s="";
      while(loop){
         ch=fis.read();
         if(ch==-1) break;
         if((char)ch==' ') loop=false;
         buffer[count]=(byte)ch;
         count++;
         if(count==1024){
            s=s+new String(buffer);
            count=0;
         }
      }
      s=s+new String(buffer,0,count);
      return s;
   }
}
