/*
 * Bit flags for asset change event kinds: callers combine flags into one subscription mask with
 * subscribe, then test a mask with the has methods. The string keys name the same kinds.
 */
package com.teldavik.energy.util;

import java.util.List;

public class AssetChangeEventUtil {

    public static final String INSERT_KEY = "Insert";
    public static final String UPDATE_KEY =  "Update";
    public static final String DELETE_KEY =  "Delete";
    public static final String MOVE_KEY =  "Move";

    public static int INSERT = 0x001;
    public static int UPDATE = 0x002;
    public static int DELETE = 0x004;

    /**
     * ALL is INSERT | UPDATE | DELETE (1 | 2 | 4 = 7), so subscribe drops MOVE (8).
     */
    public static int ALL = 0x007;

    @Deprecated
    public static int MOVE = 0x008;

    // keeps only the insert, update and delete bits
    public static int subscribe(List<Integer> events){
        int ret = 0;
        for(Integer e: events){
            ret |= e;
        }
        return ret & ALL;
    }

    /**
     * For example, subscribe(UPDATE, MOVE) gives (2 | 8) & 7 = 2. No arguments give 0.
     */
    public static int subscribe(int... events){
        int ret = 0;
        for(int e: events){
            ret |= e;
        }
        return ret & ALL;
    }

    public static boolean hasInsert(int event){
        return (event & INSERT) != 0;
    }

    public static boolean hasUpdate(int event){
        return (event & UPDATE) != 0;
    }

    public static boolean hasDelete(int event){
        return (event & DELETE) != 0;
    }

}
