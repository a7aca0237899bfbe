/*
 * Abstract serializable root that holds the charset name and the root node name as constants.
 */
package cn.evderio.app.bean;

import java.io.Serializable;

/**
 * 抽象实体基类
 */
public abstract class Base implements Serializable {


    public final static String UTF8 = "UTF-8";

    public final static String NODE_ROOT = "cnnb";

}
