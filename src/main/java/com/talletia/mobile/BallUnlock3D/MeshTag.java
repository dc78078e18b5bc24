package com.talletia.mobile.BallUnlock3D;

import com.a.a.ax;

/**
 * Per-mesh data: the owning group, a label and a position matrix. getMatrix never returns null.
 */
public class MeshTag
{
  final BallSphereGroup owner;
  private String label;
  private ax matrix;
  
  public MeshTag(BallSphereGroup group)
  {
    this.owner = group;
    this.matrix = new ax(ax.a);
  }
  
  public ax getMatrix()
  {
    if (null == this.matrix)
    {
    	this.matrix = new ax(ax.a);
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
