/*
 * Holds a list of scenes, each a Container pairing an int sceneid with an info object that carries
 * a scene name and an int type. Container and info are both inner classes of SceneList, so each
 * needs an enclosing SceneList instance. All three classes build toString from their fields and
 * then append Object's own toString.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class SceneList {
    public List<Container> scene_list;

    public List<Container> getScene_list() {
        return scene_list;
    }

    public void setScene_list(List<Container> scene_list) {
        this.scene_list = scene_list;
    }

    @Override
    public String toString() {
        // super.toString() here is Object's, so the output ends with the class name, "@" and a hex
        // hash code. The list itself prints through each Container's toString.
        return "SceneList{" +
                " scene_list=" + scene_list +
                " |  this=" + super.toString() +
                '}';
    }

    public class Container {
        public int sceneid;
        public info info;


        public info getInfo() {
            return info;
        }

        public int getSceneid() {
            return sceneid;
        }

        public void setInfo(info info) {
            this.info = info;
        }

        public void setSceneid(int sceneid) {
            this.sceneid = sceneid;
        }

        @Override
        public String toString() {
            return "Container{" +
                    " sceneid=" + sceneid +
                    " |  info=" + info +
                    " |  this=" + super.toString() +
                    '}';
        }
    }

    public class info {
        public String sName;
        public int sType;

        public String getsName() {
            return sName;
        }

        public int getsType() {
            return sType;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        public void setsType(int sType) {
            this.sType = sType;
        }

        @Override
        public String toString() {
            return "info{" +
                    " sName='" + sName + '\'' +
                    " |  sType='" + sType + '\'' +
                    " |  this=" + super.toString() +
                    '}';
        }
    }
}
