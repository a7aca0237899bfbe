/*
 * Lets the user write a new post, edit an existing one or reply to a topic, chosen by the postType
 * extra (0, 2 or 3), and attach an optional image that is either picked or photographed. onCreate
 * reads the extras and calls initview, which shapes the form for the mode. In edit mode the passed
 * Posts object is parsed into the form by postDetailHandler, which also starts imageThread to
 * fetch the existing picture. An image goes from the gallery or camera through the system crop
 * into a temp file and then to imageUploadThread, and the server path it returns is kept in
 * imagePath. Submitting runs postThread on a worker thread; background runnables never touch views
 * but hand results to Handlers created on the main thread.
 */
package cn.evderio.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.bean.Posts;
import cn.evderio.app.common.ImageUtils;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostActivity extends BaseActivity {
	
	/**
	 * Request codes for startActivityForResult. They must stay distinct from each other and from
	 * TAKE_PHOTO so that onActivityResult can tell a crop result (3) from a gallery pick (2) and a
	 * camera shot (1).
	 */
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOZOOM = 2; // 缩放
	
    /**
     * Message.what codes shared by every handler in this class.
     */
    private static final int SUCCESS = 1;// 返回成功
    private static final int FAIL = 0;// 返回失败
    /**
     * Doubles as the camera request code and as item index 1 of the image_resource dialog list;
     * LOCAL_IMAGE is index 0.
     */
    private static final int TAKE_PHOTO = 1;//拍照获取
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
    private static final int LOCAL_IMAGE = 0;//本地图片
		
    private ImageView ivNewsImages;// 新闻图片显示
    private ProgressDialog dialog;//进度条
    
    private EditText ptitle,pcontent;
    /**
     * Mode from the launching intent: 0 posts a new topic, 2 edits an existing one, 3 replies to
     * topicId without a title.
     */
    private int postType;
    /**
     * filePath is the local file that gets uploaded. imagePath is the server path of the attached
     * image, which is sent with the post; in edit mode it is first taken from the existing
     * content.
     */
    private String title,content,filePath="", imagePath;
    private Button btnback, btnsubmit, btnimg;
    private TextView tvReplyTitle,tvNewsTitleLabel,tvNewsContentLabel;
    private AppContext pContext;
    /**
     * Fixed temp file that both the camera and the crop write to, so the cropped result is always
     * read back from here.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    private Posts posts;
    private int topicId;
    private String replyTitle;
    private boolean isFromList;
    
    /**
     * initview must run after postType and replyTitle are read, because it hides fields and
     * relabels the submit button based on them. It must also run before the edit branch, which
     * fills ptitle. A missing post, or one without a title, is sent as FAIL and shows a failure
     * toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_post);
        pContext = (AppContext)getApplication();
        
        Bundle bundle = getIntent().getExtras();
        postType = bundle.getInt("postType");
        topicId = bundle.getInt("topicId");
        replyTitle = bundle.getString("reply_title");
        isFromList = bundle.getBoolean("isFromList");
        
        initview();


        if(postType==2){//修改主题
            posts = (Posts) bundle.getSerializable("post");
            if (posts != null)
                ptitle.setText(posts.getTitle());

    		if (posts !=null && posts.getTitle() != null){
                Message msg = new Message();
                msg.what = SUCCESS;
                msg.obj = posts;
                postDetailHandler.sendMessage(msg);
            }
            else{	
            	postDetailHandler.sendEmptyMessage(FAIL);
					}
        }
    }

    
    //图片上传
    private Runnable imageUploadThread = new Runnable() {
			// Runs on a worker thread. An empty or null result from postNewsImage counts as
			// failure; anything else is stored as the image path by handler.
			public void run() {
				String result = pContext.postNewsImage(filePath);
				if (!StringUtils.isEmpty(result)) {
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}

		};
		
		//新闻图片
		private Handler handler = new Handler() {
			// The upload dialog is always created in onActivityResult before this runnable starts,
			// so dismissing it here without a null check holds for this path.
			public void handleMessage(Message msg) {
				
				dialog.dismiss();
					
				switch (msg.what) {
				case FAIL:// 失败					
						UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.app_image_upload_fail).toString());
					break;
				case SUCCESS:// 成功
					  UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.app_image_upload_success).toString());
					imagePath=(String)msg.obj;
					break;
				}
			}
		};

	//修改
    private Runnable imageThread = new Runnable() {
        // Loads the existing picture of an edited post by appending imagePath to a fixed site
        // prefix. A null bitmap or an AppException leaves the preview empty and sends no message.
        @Override
        public void run() {		
			try {
				Bitmap bmp = ImageUtils.getWebImage("http://www.news-site.example/"+imagePath);				
				if (bmp != null) {
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = bmp;
					postDetailImageHandler.sendMessage(msg);
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
        }
    };
		

    //修改
    private Handler postDetailHandler = new Handler() {
			// Fills the form for edit mode from the Posts object sent by onCreate.
			public void handleMessage(Message msg) {
				if(dialog != null)
					 	dialog.dismiss();
				switch (msg.what) {
				case FAIL:// 失败					
			  	UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.app_image_upload_fail).toString());
					break;
				case SUCCESS:// 成功
						Posts post = (Posts) msg.obj;
						// The id taken from the post here is the one postThread later sends with
						// the edit, replacing the value from the extras.
						topicId = post.getTopicid();
	          // 内容带图片时，取出图片路径（$2）和正文（$3）
	          Pattern p = Pattern.compile("<img.*");
	      		Matcher m = p.matcher(post.getContent()); 
	      		// matches() needs the whole content to match, so it must start with the img tag,
	      		// and because . skips line breaks any newline sends it to the plain branch.
	      		// Example: <img id="7" src="up/a.jpg"></img><div>hi</div> gives imagePath
	      		// "up/a.jpg" and text "hi", while a plain <div>hi</div> gives "hi". Text outside
	      		// the matched pattern is kept as it is.
	      		boolean result = m.matches();
	      		
	      		if (result){
		          imagePath = post.getContent().replaceAll("<img.*?id=\"(.*?)\" src=\"(.*?)\"></img><div>(.*?)<(.*?)div>", "$2");
		          pcontent.setText(post.getContent().replaceAll("<img.*?id=\"(.*?)\" src=\"(.*?)\"></img><div>(.*?)<(.*?)div>", "$3"));
		          new Thread(imageThread).start();
	      		}
	      		else
		          pcontent.setText(post.getContent().replaceAll("<div>(.*?)<(.*?)div>", "$1"));
					break;
				}
			}
		};
		
	//修改
    private Handler postDetailImageHandler = new Handler() {
		// Only imageThread sends here, and only SUCCESS, so no other code is handled.
		public void handleMessage(Message msg) {		
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
				case SUCCESS:// 图片
					Bitmap img = (Bitmap) msg.obj;
					ivNewsImages.setImageBitmap(img);
				break;
			}
		}
	};
				
    /**
     * Binds the views and wires the three buttons. In reply mode (3) the title field and both
     * labels are hidden and the reply title is shown instead.
     */
    private void initview(){
        ptitle = (EditText)findViewById(R.id.post_title);
        pcontent = (EditText)findViewById(R.id.post_content);
        btnimg = (Button)findViewById(R.id.post_btn_img);
        btnsubmit = (Button)findViewById(R.id.post_btn_submit);
        btnback = (Button)findViewById(R.id.btn_return);
        ivNewsImages = (ImageView) findViewById(R.id.news_images);
        tvReplyTitle = (TextView) findViewById(R.id.reply_title);  
        tvNewsTitleLabel = (TextView) findViewById(R.id.news_title_label);  
        tvNewsContentLabel = (TextView) findViewById(R.id.news_content_label);  
        if(postType == 2){
            btnsubmit.setText(getResources().getText(R.string.news_edit_save));
        }   
        if(postType == 3){
            ptitle.setVisibility(View.GONE);
            tvNewsTitleLabel.setVisibility(View.GONE);
            tvNewsContentLabel.setVisibility(View.GONE);
            tvReplyTitle.setVisibility(View.VISIBLE);
            tvReplyTitle.setText(replyTitle);
            btnsubmit.setText(getResources().getText(R.string.news_reply));    
        }     
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Straight apostrophes become ’ in both fields before sending. A title is required
                // except in reply mode, and content is always required. postThread starts only
                // after these fields are set, since it reads them.
                title = ptitle.getText().toString().trim().replaceAll("'", "’");
                content = pcontent.getText().toString().trim().replaceAll("'", "’");
                if(postType !=3 && title.isEmpty()) {
                    UIHelper.ToastMessage(PostActivity.this,"请输入标题");
                }
                else if(content.isEmpty()){
                    UIHelper.ToastMessage(PostActivity.this,"亲，内容不能为空哦！");
                }
                else
                    new Thread(postThread).start();
            }
        });

        btnimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						photoSelect();
					}
				});

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
							finish();
            }
        });
    }

  //本地上传图片
 	private void photoSelect(){
 		// The index of the chosen item picks the source: 0 opens the gallery, 1 opens the camera
 		// with its output sent to imageUri, and any other index does nothing.
 		new AlertDialog.Builder(this)
 			.setTitle(R.string.app_image_resource)
 			.setItems(R.array.image_resource, new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					switch (which) {
 					case LOCAL_IMAGE:// 本地图像
 						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
 						// The gallery result comes back under PHOTOZOOM, where it is cropped into
 						// the temp file.
 						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
 						startActivityForResult(intent, PHOTOZOOM);
 						break;
 					case TAKE_PHOTO:// 摄像头拍照
 						Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 						it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
 						startActivityForResult(it, TAKE_PHOTO);
 						break;
 					default:
 						break;
 					}
 				}
 			}).create().show();
 	}
 	
 	/**
 	 * TAKE_PHOTO crops imageUri itself, PHOTOZOOM crops the picked image, and PHOTORESOULT shows
 	 * the progress dialog, previews the cropped temp file and starts the upload. Cancelled results
 	 * are ignored. The camera branch comes before the data check because a capture with
 	 * EXTRA_OUTPUT can return a null intent, while the crop result needs a non-null intent to be
 	 * handled.
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		if (resultCode == RESULT_OK) {

 			if (requestCode == TAKE_PHOTO)
 				startPhotoZoom(imageUri);
 				
 			if (data != null) {
 				if (requestCode == PHOTOZOOM) {
 					// The picked image is only read; the crop writes to imageUri, the temp file.
 					startPhotoZoom(data.getData());
 				}
 				if (requestCode == PHOTORESOULT) {
 					dialog = ProgressDialog.show(PostActivity.this, "上传图片", "图片上传中...", true);
 					dialog.setCancelable(true);
 				
 					if (imageUri != null) {
 						Bitmap image = ImageUtils.decodeUriAsBitmap(imageUri,this);
 						// filePath is set only once, while it is still empty and storage is
 						// mounted; later uploads reuse the same path.
 						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED )) {
 							// Gallery picks and camera shots alike upload temp.jpg on external
 							// storage, the file the crop wrote.
 							if(filePath =="")
 								filePath = Environment.getExternalStorageDirectory()+ "/temp.jpg";
 						}
 						ivNewsImages.setImageBitmap(image);
 						new Thread(imageUploadThread).start();
 					}
 				}
 				super.onActivityResult(requestCode, resultCode, data);
 			}
 		}
 	}
    
    /**
     * Asks the system crop activity for a square 1:1 cut, scaled to 500 by 500 pixels and saved as
     * JPEG. Its result returns under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);// 输出图片的比例
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 500);// 输出图片的大小
		 intent.putExtra("outputY", 500);
		 intent.putExtra("scale", true);
		 // The crop writes to imageUri, the temp file, so a picked image is never overwritten, and
		 // return-data is false. The cropped image is therefore read from imageUri, not from the
		 // returned intent.
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		 intent.putExtra("return-data", false);
		 intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		 intent.putExtra("noFaceDetection", true); 
		 startActivityForResult(intent, PHOTORESOULT);
	}
    
    /**
     * Chooses the server call by postType. Each call returns 1 on success; any other value, and
     * any AppException, is reported as FAIL. A postType outside 0, 2 and 3 sends no message at
     * all. imagePath stays null if no image was uploaded or found.
     */
    private Runnable postThread = new Runnable() {
        @Override
        public void run() {
            try {
							if(postType == 2){//修改主题
								int result = pContext.postEditMessage(topicId, title, content, imagePath);
									if (result == 1) 
										postHandler.sendEmptyMessage(SUCCESS);
									else
										postHandler.sendEmptyMessage(FAIL);
							}
							else if(postType == 0){
								int result = pContext.postMessage(title,content,imagePath);   
	              if (result == 1)
	                  postHandler.sendEmptyMessage(SUCCESS);
	              else
	                  postHandler.sendEmptyMessage(FAIL);			
	          	}
	          	else if(postType ==3){
	          		int result = pContext.replyMessage(topicId, content, imagePath);
	              if (result == 1)
	                  postHandler.sendEmptyMessage(SUCCESS);
	              else
	                  postHandler.sendEmptyMessage(FAIL);
	            }
            } catch (AppException e) {
			  e.printStackTrace();
			  postHandler.sendEmptyMessage(FAIL);
            }
        }
    };

    /**
     * FAIL shows the failure text for the mode and leaves the form open for another try. SUCCESS
     * shows a toast, sets RESULT_OK for the caller and finishes. A new post (0) also opens the
     * post list, unless the screen was started from that list.
     */
    private Handler postHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAIL:
                    if(postType ==2)
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_edit_fail).toString());
                    else if(postType == 0)
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_publish_fail).toString());
                    else if(postType == 3)
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_reply_fail).toString());
                    break;
                case SUCCESS:
                    if(postType ==2){
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_edit_success).toString());
                        setResult(RESULT_OK, null);
                    }else if(postType == 0){
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_publish_success).toString());
                        setResult(RESULT_OK, null);
                        if(!isFromList)
                          UIHelper.showPostList(PostActivity.this);
                    }else if(postType == 3){
                        UIHelper.ToastMessage(PostActivity.this, getResources().getText(R.string.news_reply_success).toString());
                        setResult(RESULT_OK, null);
                    }
                    finish();
                    imagePath = (String)msg.obj; 
                    break;
            }     
        }
    };
}
