package com.talletia.mobile.BallUnlock3D;

import com.a.a.Vector3;

/**
 * Per-mesh data: the owning group, a label and a position matrix. getMatrix never returns null.
 */
public class MeshTag
{
  final BallSphereGroup owner;
  private String label;
  private Vector3 matrix;
  
  public MeshTag(BallSphereGroup group)
  {
    this.owner = group;
    this.matrix = new Vector3(Vector3.ORIGIN);
  }
  
  public Vector3 getMatrix()
  {
    if (null == this.matrix)
    {
    	this.matrix = new Vector3(Vector3.ORIGIN);
    }
    return this.matrix;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public String getLabel()
  {
    return this.label;
  }
}
