package com.lonn.core.bean;

import java.io.Serializable;

/**
 * 所有实体bean的基类
 */
public class BaseEntity implements Serializable {
}
