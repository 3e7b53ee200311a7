package cn.pelravo.miaozhua.net;

/**
 * 无内容的响应体：创建、取消、验证支付等接口只看状态码与响应头（如 Location）。
 */
public class NoBodyResponseEntity {
}
