/*
 * Pairs a ResolveInfo with a float weight so a list of them can be sorted. Ordering, equality and
 * hashing all use only the weight.
 */
package com.ixrelix.radio;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolvedWeight
  implements Comparable
{
  public final ResolveInfo resolveInfo;
  final ResolverGroup resolverList;
  public float weight;

  public ResolvedWeight(ResolverGroup paramResolverGroup, ResolveInfo paramResolveInfo)
  {
    this.resolverList = paramResolverGroup;
    this.resolveInfo = paramResolveInfo;
  }

  public final int compareTo(Object paramObject)
  {
    // Subtracting this one's bits from the other's puts larger weights first while both are
    // non-negative. For example, 2.0f sorts before 1.0f.
    return Float.floatToIntBits(((ResolvedWeight)paramObject).weight) - Float.floatToIntBits(this.weight);
  }

  public final boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (getClass() != paramObject.getClass())
      return false;
    ResolvedWeight localResolvedWeight = (ResolvedWeight)paramObject;
    // Two entries with the same weight are equal even when their resolveInfo differs.
    return Float.floatToIntBits(this.weight) == Float.floatToIntBits(localResolvedWeight.weight);
  }

  public final int hashCode()
  {
    return 31 + Float.floatToIntBits(this.weight);
  }

  public final String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("[");
    localStringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
    // new BigDecimal shows the float's exact binary value, so 0.1f prints as
    // 0.100000001490116119384765625.
    localStringBuilder.append("; weight:").append(new BigDecimal(this.weight));
    localStringBuilder.append("]");
    return localStringBuilder.toString();
  }
}
