package app.callback;

// 标记接口，无方法
public interface MarkerCallback {
}
