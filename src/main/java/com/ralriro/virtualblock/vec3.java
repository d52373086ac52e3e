/*
 * A mutable x, y, z float triple, each starting at zero.
 */
package com.ralriro.virtualblock;

public class vec3 
{
	public float x=0;
	public float y=0;
	public float z=0;
}
