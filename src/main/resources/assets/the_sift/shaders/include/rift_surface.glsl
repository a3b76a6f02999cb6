vec4 siftRiftColor(sampler2D tex, vec2 uv, vec4 glColor, vec3 viewPos, float phase) { return texture(tex, uv) * glColor; }
