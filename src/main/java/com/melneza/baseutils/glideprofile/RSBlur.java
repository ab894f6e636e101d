/*
 * Blurs a bitmap in place with the RenderScript blur intrinsic. The pixels are copied into an
 * input allocation and blurred into a second allocation of the same type, then copied back over
 * the source bitmap, which is also the return value.
 */
package com.melneza.baseutils.glideprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSBlur {
      /**
       * 模糊图片的具体方法
       *
       * @param context 上下文对象
       * @param image   需要模糊的图片
       * @return 模糊处理后的图片
       */
      public static Bitmap blur(Context context, Bitmap image, int radius) throws RSRuntimeException {
            // Declared outside the try so the finally block can release the context; it stays null
            // if create throws.
            RenderScript rs = null;
                try {
                      // 初始化Renderscript，该类提供了RenderScript context，创建其他RS类之前必须先创建这个类，其控制RenderScript的初始化，资源管理，释放
                      rs = RenderScript.create(context);
                      rs.setMessageHandler(new RenderScript.RSMessageHandler());
                      //创建Renderscript内核对象
                       ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                      // 设置 Allocation input, 并将源数据拷贝到input中
                     Allocation tmpIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                      // Taking the input's type gives the output the same size and element layout,
                      // which copyTo needs in order to write back into image.
                      Allocation tmpOut = Allocation.createTyped(rs,tmpIn.getType());
                      //设置将要传入的Aloocation对象
                     blurScript.setInput(tmpIn);
                      // 设置模糊半径
                      blurScript.setRadius(radius);
                     // 将输出数据保存到输出内存中
                     blurScript.forEach(tmpOut);
                      //从输出内存中拷贝数据
                     tmpOut.copyTo(image);
                } finally {
                      // Runs whether or not a step above throws, for example on a radius the
                      // intrinsic rejects, so the context is released on every path.
                      if (rs != null) {
                                  rs.destroy();
                            }
                }
          return image;
    }
}
