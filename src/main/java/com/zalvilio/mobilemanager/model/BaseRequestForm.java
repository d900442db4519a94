/*
 * Carries no state; subclasses gain only its Serializable type and version.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 请求表单的基类(OnlineAntiCheckForm 继承它); 子类只用到它的类型, 没有共用的字段.
 */
public class BaseRequestForm implements Serializable {

	private static final long serialVersionUID = 1L;
}
