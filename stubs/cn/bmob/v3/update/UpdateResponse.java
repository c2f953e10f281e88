// Part of the stubs/ replacement of the Bmob SDK and its server.
package cn.bmob.v3.update;

public class UpdateResponse {
}
