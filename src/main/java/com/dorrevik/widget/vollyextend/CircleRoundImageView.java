/*
 * A Volley NetworkImageView that can draw its image clipped to a circle or a rounded rectangle,
 * with an optional border. The constructor reads the type, border and corner-radius attributes.
 * onDraw turns the drawable into a bitmap, or a solid-colour bitmap for a ColorDrawable or an
 * override colour. It wraps the bitmap in a cached BitmapShader scaled into the area inside the
 * border, strokes the border, then translates by the border width and fills the shape. The private
 * setters check their ranges and call invalidate.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StyleableUtil;

import java.util.HashMap;

/**
 * 自定义图片形状<br/>
 * 可用在什么地方<br/>
 *  直接将布局文件中的ImageView改掉即可，如果 Fragment这些要自己写代码了
 *
 */
public class CircleRoundImageView extends NetworkImageView
{
	/** 默认类型 */
	private static final int DEFAULT_TYPE = 1;
	/** 默认颜色 */
	private static final int DEFAULT_COLOR = 0;
	/** 默认边框宽度 */
	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_RADIUS = 0;

	/** 不切割图片，按正常状态绘制 */
	public static final int TYPE_NONE = 0;

	/** 图片显示为圆形 */
	public static final int TYPE_CIRCLE = 1;

	/** 图片显示为圆角矩形 */
	public static final int TYPE_ROUND_RECT = 2;

	private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Rebuilt in onDraw only when the bitmap differs from lastBitmap; otherwise only its matrix is
	 * updated.
	 */
	private BitmapShader shader;
	private RectF borderRect = new RectF();
	private RectF imageRect = new RectF();

	/** 边框的颜色 */
	private int borderColor;
	/**
	 * One of the TYPE_* constants; when the attribute is absent it defaults to circle.
	 */
	private int type;
	/** 宽度 */
	private int borderWidth;
	private int rectRoundRadius; // 圆角矩形的弧度
	private boolean useColor = false; // 是否使用颜色,所有imageView都默认没有颜色,只有当改变了颜色后才使用颜色
	private Matrix shaderMatrix = new Matrix();
	private Bitmap lastBitmap; // 保存上一张图片
	private int color = DEFAULT_COLOR;

	public CircleRoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Each attribute is read at the TypedArray index that nameToId gives for its name.
		int[] attrId = {
				ResourceIds.Styleable.borderColor,
				ResourceIds.Styleable.borderWidth,
				ResourceIds.Styleable.rectRoundRadius,
				ResourceIds.Styleable.type };
		HashMap<String, Integer> nameToId = StyleableUtil.getIndexMap(attrId, new String[] { "borderColor", "borderWidth", "rectRoundRadius", "type" });
		TypedArray typedArray = context.obtainStyledAttributes(attrs, attrId);
		type = typedArray.getInt(nameToId.get("type"), DEFAULT_TYPE);
		borderColor = typedArray.getColor(nameToId.get("borderColor"), DEFAULT_COLOR);
		// Both sizes default to 0px, since DEFAULT_BORDER_WIDTH is 0 and 0 × density + 0.5
		// truncates to 0.
		borderWidth = typedArray.getDimensionPixelSize(nameToId.get("borderWidth"), getDefaultPixelSize());
		rectRoundRadius = typedArray.getDimensionPixelSize(nameToId.get("rectRoundRadius"), getDefaultPixelSize());
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) // 每次调用invalidate 最开始都会执行该方法
	{
		Drawable drawable = getDrawable();
		Bitmap bitmap = null;
		
		// An override colour set through setColorOverride takes precedence over a ColorDrawable's
		// own colour. Either one fills a fresh bitmap the size of the drawable's bounds.
		if (useColor || drawable instanceof ColorDrawable)
		{
			Rect rect = drawable.getBounds();
			int width = rect.right - rect.left;
			int height = rect.bottom - rect.top;
			int color = useColor ? this.color : ((ColorDrawable) drawable).getColor();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		} // 这里只对ColorDrawable 覆盖颜色,这样避免 drawable 缓存的问题
		else if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}

		// With no bitmap, or in TYPE_NONE, the normal NetworkImageView drawing is used.
		if (bitmap == null || type == TYPE_NONE)
		{
			super.onDraw(canvas); //当不切割图片的时候,按正常状态绘制
			return;
		}
		final int width = getWidth();
		final int height = getHeight();
		float scaleX = 1.0f;
		float scaleY = 1.0f;

		final int min = Math.min(width, height);
		// A circle clips a square of the shorter side, so a 200×120 view gives 120×120, while a
		// rounded rectangle uses the full view.
		float clipWidth = type == TYPE_CIRCLE ? min : width; // 在图片切割时,圆形模式下同样切割的是长宽相等的, 按照较小的边切割
		float clipHeight = type == TYPE_CIRCLE ? min : height;
		float borderRadius = 0.0f;
		final float halfBorderWidth = borderWidth / 2.0f; // 边框宽度的一半
		// One border is removed on each side, so with a 4px border a 120px clip leaves a 112px
		// image area.
		final float internalBorderWidth = borderWidth * 2;
		if (shader == null || !bitmap.equals(lastBitmap)) // 这里在设置图片后是应为空而重新设置
		{
			lastBitmap = bitmap; // 保存唯一个 bitmap 是为了保证 shader 的有效性
			shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		// The X and Y scales are separate, so aspect ratio is not kept; a 56×28 bitmap in a 112px
		// square scales by 2 and 4.
		scaleX = ((clipWidth - internalBorderWidth)) / bitmap.getWidth();
		scaleY = (clipHeight - internalBorderWidth) / bitmap.getHeight();
		if (shader != null)
		{
			shaderMatrix.setScale(scaleX, scaleY);
			shader.setLocalMatrix(shaderMatrix);
		}
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		// A zero border width makes the stroke transparent, so only the clipped image shows.
		borderPaint.setColor(borderWidth > 0 ? borderColor : Color.TRANSPARENT);

		if (type == TYPE_CIRCLE)
		{
			// For min 120 and border 4, the border circle has radius 58, so its stroke spans
			// 56–60. After translating by 4, the image circle of radius 56 sits inside it, centred
			// at 60,60.
			final float radius = min / 2.0f;
			final float internalRadius = radius - internalBorderWidth/2;
			canvas.drawCircle(radius, radius, radius - halfBorderWidth, borderPaint);
			canvas.translate(borderWidth, borderWidth); //边框偏移
			canvas.drawCircle(internalRadius, internalRadius, internalRadius, imagePaint);//这里半径减少后,如果不边框偏移会顶到头,
		}
		else if (type == TYPE_ROUND_RECT) // 圆角矩形
		{
			// The border rectangle is inset by half the stroke so the stroke stays inside the
			// clip. Both corner radii are clamped at 0.
			borderRect.set(halfBorderWidth, halfBorderWidth, clipWidth - halfBorderWidth, clipHeight - halfBorderWidth);
			imageRect.set(0, 0, clipWidth - internalBorderWidth, clipHeight - internalBorderWidth);
			borderRadius = (rectRoundRadius - halfBorderWidth) > 0 ? (rectRoundRadius - halfBorderWidth) : 0;
			float imageRadius = (rectRoundRadius - borderWidth) > 0 ? (rectRoundRadius - borderWidth) : 0;

			canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
			canvas.translate(borderWidth, borderWidth);
			canvas.drawRoundRect(imageRect, imageRadius, imageRadius, imagePaint);
		}
	}

	private int getDefaultPixelSize()
	{ // 获得默认的宽度，这样为了更高的自适应
		// Converts dp to px; the + 0.5 rounds to the nearest pixel.
		return (int) (DEFAULT_BORDER_WIDTH * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Does the same conversion as the start of onDraw and returns null for drawables that are
	 * neither colour nor bitmap.
	 */
	private Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap = null;

		if (useColor || drawable instanceof ColorDrawable)
		{
			Rect rect = drawable.getBounds();
			int width = rect.right - rect.left;
			int height = rect.bottom - rect.top;
			int color = useColor ? this.color : ((ColorDrawable) drawable).getColor();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		} // 这里只对ColorDrawable 覆盖颜色,这样避免 drawable 缓存的问题
		else if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} // 这里是使用图像的问题
		return bitmap;
	}

	// ////////////// get / set /////////////
	private int getType()
	{
		return type;
	}

	/**
	 * Only circle or rounded-rectangle values are accepted, so TYPE_NONE cannot be set here; other
	 * values are ignored.
	 */
	private void setType(int type)
	{
		if (type != this.type)
		{
			if (type == TYPE_CIRCLE || type == TYPE_ROUND_RECT)
			{
				this.type = type;
				invalidate();
			}
		}
	}

	/**
	 * Applies the same rule as setType.
	 */
	private void setShapeType(int type)
	{
		if (type != this.type)
		{
			if (type == TYPE_CIRCLE || type == TYPE_ROUND_RECT)
			{
				this.type = type;
				invalidate();
			}
		}
	}

	private int getBorderWidth()
	{
		return borderWidth;
	}

	/**
	 * Accepts 0 up to half the shorter side. Before layout the width and height are 0, so only 0
	 * is accepted then.
	 */
	private void setBorderWidth(int width)
	{
		if (width != this.borderWidth)
		{
			if (width >= 0 && width <= Math.min(getWidth(), getHeight()) / 2)
			{
				this.borderWidth = width;
				invalidate();
			}
		}
	}

	/**
	 * Applies the same range rule as setBorderWidth.
	 */
	private void setBorderWidthInternal(int width)
	{
		if (width != this.borderWidth)
		{
			if (width >= 0 && width <= Math.min(getWidth(), getHeight()) / 2)
			{
				this.borderWidth = width;
				invalidate();
			}
		}
	}

	private int getBorderColor()
	{
		return borderColor;
	}

	/**
	 * Redraws only when the colour actually changes.
	 */
	private void setBorderColor(int color)
	{
		if (color != this.borderColor)
		{
			this.borderColor = color;
			invalidate();
		}
	}

	private void setBorderColorInternal(int color)
	{
		if (color != this.borderColor)
		{
			this.borderColor = color;
			invalidate();
		}
	}

	private int getRectRoundRadius()
	{
		return rectRoundRadius;
	}

	/**
	 * Has effect only in rounded-rectangle mode and uses the same 0..min/2 range as the border
	 * width.
	 */
	private void setRectRoundRadius(int radius)
	{
		if (type == TYPE_ROUND_RECT && radius != this.rectRoundRadius)
		{
			if (radius >= 0 && radius <= Math.min(getWidth(), getHeight()) / 2)
			{
				this.rectRoundRadius = radius;
				invalidate();
			}
		}
	}

	private void setRectRoundRadiusInternal(int radius)
	{
		if (type == TYPE_ROUND_RECT && radius != this.rectRoundRadius)
		{
			if (radius >= 0 && radius <= Math.min(getWidth(), getHeight()) / 2)
			{
				this.rectRoundRadius = radius;
				invalidate();
			}
		}
	}

	/**
	 * Makes onDraw paint this solid colour in place of the image; setting the same colour again
	 * triggers no redraw.
	 */
	private void setColorOverride(int color)
	{
		if (useColor && this.color == color)
		{
		}
		else 
		{
			this.color = color;
			this.useColor = true;
			invalidate();
		}
	}

	private void setColorOverrideAlt(int color)
	{
		if (useColor && this.color == color)
		{

		}
		else
		{
			this.color = color;
			useColor = true;
			invalidate();
		}
	}

	/**
	 * Resets the flag and colour, and the change appears on the next draw.
	 */
	private void clearColorOverride()
	{
		this.useColor = false;
		this.color = 0;
	}

}
