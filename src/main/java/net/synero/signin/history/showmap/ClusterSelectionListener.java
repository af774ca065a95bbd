package net.synero.signin.history.showmap;

/**
 * 聚合物点按监听事件
 */
public interface ClusterSelectionListener
{
}
