package com.talletia.mobile.BallUnlock3D;

import com.a.a.Vector3;

/**
 * Per-mesh data: the owning group, a label and a position. getPosition never returns null.
 */
public class MeshTag
{
  final BallSphereGroup owner;
  private String label;
  private Vector3 position;
  
  public MeshTag(BallSphereGroup group)
  {
    this.owner = group;
    this.position = new Vector3(Vector3.ORIGIN);
  }
  
  public Vector3 getPosition()
  {
    if (null == this.position)
    {
    	this.position = new Vector3(Vector3.ORIGIN);
    }
    return this.position;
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
