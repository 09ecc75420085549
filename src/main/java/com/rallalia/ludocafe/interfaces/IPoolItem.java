/*
 * Lets a pool reset an object before handing it out or taking it back.
 */
package com.rallalia.ludocafe.interfaces;

/**
 * 用于池化对象通用接口,用来在从池中获取对象，对象被重置
 */
public interface IPoolItem {
    void reset();
}
