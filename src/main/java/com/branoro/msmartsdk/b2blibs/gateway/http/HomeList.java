/*
 * Wraps a list of house records, each a Container with a house id, a house name and the managing
 * user's id. Setters and getters exist on both the outer list and each Container, and
 * getHouseinfos returns the stored reference. Container is a non-static inner class tied to a
 * HomeList instance.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class HomeList {
    //房屋数据列表
    public List<HomeList.Container> houseinfos;

    public void setHouseinfos(List<Container> houseinfos) {
        this.houseinfos = houseinfos;
    }

    /**
     * 房屋数据
     */
    public class Container{
        //房屋id
        public String houseid;
        //房屋名字
        public String housename;
        //管理员用户id
        public String userid;

        public String getHouseid() {
            return houseid;
        }

        public String getHousename() {
            return housename;
        }

        public String getUserid() {
            return userid;
        }

        public void setHouseid(String houseid) {
            this.houseid = houseid;
        }

        public void setHousename(String housename) {
            this.housename = housename;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }

    public List<Container> getHouseinfos() {
        return houseinfos;
    }
}
