/*
 * Models a gateway's sub-device nodes as nested inner classes. SubDeviceList holds a list of nlist
 * entries, and each entry has a node id and a nodeinfo. A nodeinfo carries a device name, model
 * id, node name and a list of endlist endpoints, each of which is just a name. Each inner class
 * needs an instance of the class around it, so building a nodeinfo goes through an nlist, which in
 * turn goes through a SubDeviceList.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：子设备节点数据
 */
public class SubDeviceList  {
    /**
     * 子设备名字列表
     */
    public List<nlist> nlist;

    public List<nlist> getList(){
        return nlist;
    }

    public class nlist{
        /**
         * 命令节点id
         */
        public String nodeid;
        /**
         * 子设备信息
         */
        public nodeinfo nodeinfo;

        @Override
        public String toString() {
            return "nlist{" +
                    "nodeinfo=" + nodeinfo +
                    ", nodeid='" + nodeid + '\'' +
                    '}';
        }

        public class nodeinfo implements Serializable{
            /**
             * 设备名
             */
            public String deviceName;
            /**
             * 型号id
             */
            public String modelid;
            /**
             * 节点名
             */
            public String nodename;
            /**
             * 端点信息(联动窗帘等会有多端)
             */
            public List<endlist> endlist;

            public String getDeviceName() {
                return deviceName;
            }

            /**
             * The accessors use the camelCase names ModelId and NodeName, while the fields are
             * modelid and nodename.
             */
            public String getModelId() {
                return modelid;
            }

            public String getNodeName() {
                return nodename;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setModelId(String modelid) {
                this.modelid = modelid;
            }

            public void setNodeName(String nodename) {
                this.nodename = nodename;
            }

            @Override
            public String toString() {
                return "nodeinfo{" +
                        "deviceName='" + deviceName + '\'' +
                        ", modelid='" + modelid + '\'' +
                        ", nodename='" + nodename + '\'' +
                        ", endlist=" + endlist +
                        '}';
            }

            /**
             * This class has no toString of its own, so nodeinfo's output lists each endpoint as
             * Object's class name and hash code rather than by its name.
             */
            public class endlist {

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                /**
                 * 端点名
                 */
                public String name;

            }
        }
    }

}
