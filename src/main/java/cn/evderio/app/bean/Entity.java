package cn.evderio.app.bean;

/**
 * 实体类：各列表与对象的基类，可序列化保存到本地缓存
 */
@SuppressWarnings("serial")
public abstract class Entity extends Base {

}
