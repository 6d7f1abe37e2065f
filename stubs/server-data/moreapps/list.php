{
  "FontView": [
    {"name": "Sample Collage", "logo": "http://localhost:8080/img/app1.png", "package": "com.example.samplecollage", "image": "http://localhost:8080/img/app1.png"},
    {"name": "Sample Frames", "logo": "http://localhost:8080/img/app2.png", "package": "com.example.sampleframes", "image": "http://localhost:8080/img/app2.png"},
    {"name": "Sample Stickers", "logo": "http://localhost:8080/img/app3.png", "package": "com.example.samplestickers", "image": "http://localhost:8080/img/app3.png"}
  ],
  "WildPhotoEditor": [
    {"name": "Sample Blur", "logo": "http://localhost:8080/img/app4.png", "package": "com.example.sampleblur", "image": "http://localhost:8080/img/app4.png"},
    {"name": "Sample Filters", "logo": "http://localhost:8080/img/app5.png", "package": "com.example.samplefilters", "image": "http://localhost:8080/img/app5.png"},
    {"name": "Sample Text Art", "logo": "http://localhost:8080/img/app6.png", "package": "com.example.sampletextart", "image": "http://localhost:8080/img/app6.png"}
  ]
}
