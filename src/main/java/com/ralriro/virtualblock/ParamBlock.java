/*
 * Holds a block's id, width, height, shape, X/Y/Z, numX/numY/numZ, R/G/B/A and two flags as
 * package-private fields. The full constructor sets every field except init, which stays false.
 */
package com.ralriro.virtualblock;

public class ParamBlock {
	
	int id=0;
	float width=0;
	float height=0;
	int shape=0;
	int X=0;
	int Y=0;
	int Z=0;
	
	int numX=0;
	int numY=0;
	int numZ=0;
	float R=0;
	float G=0;
	float B=0;
	float A=0;
	
	boolean enabled=false;
	boolean init=false;
	
	//Contructor
	public ParamBlock(){
	}
	
	//Contructor
	public ParamBlock(int id,float width,float height,int shape,boolean enabled,int X,int Y,int Z,
				int numX,int numY,int numZ,float R,float G,float B,float A){
		this.id=id;
		this.width=width;
		this.height=height;
		this.shape=shape;
		
		this.X=X;
		this.Y=Y;
		this.Z=Z;
		this.numX=numX;
		this.numY=numY;
		this.numZ=numZ;
		this.R=R;
		this.G=G;
		this.B=B;
		this.A=A;
		this.enabled=enabled;
	}
}
