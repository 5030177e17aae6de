/*
 * Stand-in for the platform's DynamicObjectCollection: a list of DynamicObject, used for query
 * results and for the entry rows of a bill.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
